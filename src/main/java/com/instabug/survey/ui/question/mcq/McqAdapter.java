/*
 * Binds a question's option strings to grid rows and highlights at most one option as selected.
 * The constructor seeds `selectedIndex` from the question's stored answer. `getView` reuses rows
 * through a `ViewHolder` tag and paints each row as selected or unselected. A tap on a row's text
 * or icon moves `selectedIndex`, redraws every row and passes the option text to the
 * `AnswerListener`. `getSelectedAnswer` reads the selection back. `selectedIndex` is
 * package-visible so `McqFragment` can overwrite it after construction.
 */
package com.instabug.survey.ui.question.mcq;

import static com.instabug.library.util.AttrResolver.resolveAttributeColor;
import static com.instabug.library.util.DrawableUtils.setColor;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.instabug.library.Instabug;
import com.instabug.library.InstabugColorTheme;
import com.instabug.survey.R;
import com.instabug.survey.models.Question;

public final class McqAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private Context context;

    /**
     * -1 means nothing is selected, and `getSelectedAnswer` maps it to null; any other value is an
     * index into `question.options`.
     */
    int selectedIndex = -1;
    private Question question;
    private AnswerListener listener;

    public interface AnswerListener {
        void onAnswer(String answer);
    }

    /**
     * The listener is assigned after the selection is restored; if it is null, `getView` attaches
     * no click handlers and rows only display.
     */
    public McqAdapter(Activity context, Question question, AnswerListener listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.question = question;
        restoreSelection(question);
        this.listener = listener;
    }

    /**
     * Scans the options in order and stops at the first one exactly equal, case-sensitively, to
     * the stored answer. Null options, a null answer or no match leave `selectedIndex` at -1; for
     * example, options [A, B, A] with answer "A" give 0.
     */
    private void restoreSelection(Question question) {
        for (int i = 0; question.options != null && i < question.options.size(); i++) {
            if (question.answer != null && question.answer.equals(question.options.get(i))) {
                selectedIndex = i;
                return;
            }
        }
    }

    @Override
    public int getCount() {
        // A null question or a null option list yields an empty adapter, so `getView` is never
        // asked for a row.
        if (question == null || question.options == null) {
            return 0;
        }
        return question.options.size();
    }

    @Override
    public Object getItem(int position) {
        return getOption(position);
    }

    /**
     * There is no bounds check, so the position must lie in 0 to `getCount() - 1`;
     * `getSelectedAnswer` only passes indexes set from valid positions.
     */
    public String getOption(int position) {
        return question.options.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id because this adapter never reorders options.
        return position;
    }

    /**
     * Caches the child views on the row's tag so recycled rows skip the `findViewById` lookups.
     */
    static final class ViewHolder {
        LinearLayout container;
        TextView text;
        ImageView icon;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // init viewHolder
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.instabug_survey_mcq_item, null);
            viewHolder.container = (LinearLayout) convertView.findViewById(R.id.mcq_item);
            viewHolder.text = (TextView) convertView.findViewById(R.id.survey_optional_answer_textview);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.selector_img);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row may still show another position's state, which is why both branches
            // below reset the background, text colour, tint and icon.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.text.setText(question.options.get(position));

        // The primary colour is applied as a translucent tint: alpha 25 of 255 (about 10%) in the
        // light theme and 50 (about 20%) otherwise.
        if (position == selectedIndex) {
            if (Instabug.getTheme() == InstabugColorTheme.InstabugColorThemeLight) {
                setColor(viewHolder.container, androidx.core.graphics.ColorUtils.setAlphaComponent(Instabug.getPrimaryColor(), 25));
            } else {
                setColor(viewHolder.container, androidx.core.graphics.ColorUtils.setAlphaComponent(Instabug.getPrimaryColor(), 50));
            }

            viewHolder.text.setTextColor(resolveAttributeColor(context, R.attr.instabug_survey_mcq_text_color_selected));
            viewHolder.icon.setColorFilter(Instabug.getPrimaryColor());
            viewHolder.icon.setImageResource(R.drawable.ic_mcq_selected);
        } else {
            // unselected case
            setColor(viewHolder.container, resolveAttributeColor(context, R.attr.instabug_survey_mcq_unselected_bg));
            viewHolder.text.setTextColor(resolveAttributeColor(context, R.attr.instabug_survey_mcq_text_color));
            viewHolder.icon.setColorFilter(resolveAttributeColor(context, R.attr.instabug_survey_mcq_radio_icon_color));
            viewHolder.icon.setImageResource(R.drawable.ic_mcq_unselected);
        }

        if(listener != null) {
            // Listeners are replaced on every bind so that a recycled row reports its current
            // position and text, not the ones it was first built for.
            viewHolder.text.setOnClickListener(createClickListener(question.options.get(position), position));
            viewHolder.icon.setOnClickListener(createClickListener(question.options.get(position), position));

        }

        return convertView;
    }

    private View.OnClickListener createClickListener(final String selectedText, final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is updated before `notifyDataSetChanged`, so the redraw already
                // highlights the new row when the listener is told.
                selectedIndex = position;
                notifyDataSetChanged();
                listener.onAnswer(selectedText);
            }
        };
    }

    public String getSelectedAnswer() {
        return selectedIndex == -1 ? null : getOption(selectedIndex);
    }

}
