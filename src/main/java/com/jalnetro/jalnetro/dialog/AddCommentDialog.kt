/*
 * Lets the user edit a comment and hands the final text back. The edit box is prefilled from the
 * "comment" argument, and a counter shows the current length against the commentLength integer
 * resource. Pressing yes sends the text to a MessageListener and dismisses the dialog. onCreate
 * picks that listener before any view exists, so it is ready when onViewCreated wires the buttons.
 */
package com.jalnetro.jalnetro.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.dialog.listener.MessageListener
import com.jalnetro.jalnetro.util.SimpleTextWatcher
import com.jalnetro.jalnetro.view.BasketEditText

class AddCommentDialog : DialogFragment() {
    /**
     * Assigned in onCreate only when the target fragment or the activity implements
     * MessageListener.
     */
    private lateinit var listener: MessageListener
    private lateinit var commentTextInputEditText: BasketEditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        super.onCreate(savedInstanceState)
        // A target fragment implementing MessageListener takes priority over the host activity.
        if (targetFragment != null && targetFragment is MessageListener) {
            listener = targetFragment as MessageListener
        } else if (activity is MessageListener) {
            listener = activity as MessageListener
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.add_comment_dialog_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must be assigned before updateCommentCounter runs, because that method reads this field.
        commentTextInputEditText = view.findViewById(R.id.commentTextInputEditText)
        if (arguments != null) {
            val comment = arguments!!.getString("comment")
            commentTextInputEditText.setText(comment)

            // setText runs before the watcher below is registered, so the counter has to be
            // refreshed here for the prefilled text.
            updateCommentCounter(view)
        }

        commentTextInputEditText.addTextChangedListener(object: SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                updateCommentCounter(view)
            }
        })

        val yesTextView = view.findViewById<TextView>(R.id.yesButton)
        yesTextView.setOnClickListener {
            listener.onMessage(commentTextInputEditText.text.toString())
            dismiss()
        }

        val cancelTextView = view.findViewById<TextView>(R.id.noButton)
        cancelTextView.setOnClickListener {
            dismiss()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateCommentCounter(view: View) {
        val counterTextView = view.findViewById<TextView>(R.id.commentSizeCounter)
        // Shows the count and does not enforce it; for example, "hello" with commentLength 200
        // reads "5 / 200".
        counterTextView.text = "" + commentTextInputEditText.text.toString().length + " / " + resources.getInteger(R.integer.commentLength)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
    }
}
