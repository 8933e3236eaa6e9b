/*
 * Resizes a survey dialog while the user drags it and turns the result into expand or dismiss
 * callbacks. All state is static and shared across calls and views: the down point, the height at
 * the gesture's start (-1 while not yet captured), the last raw Y, and whether this gesture
 * already fired a callback. Each call to handle picks the view to resize and captures its start
 * height once. On move it grows or shrinks that height by the vertical distance travelled, and on
 * up it either fires a callback or animates back to the start height. reset clears the start
 * height and last Y between pages.
 */
package com.instabug.survey.ui.touch;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public final class DragHelper {

    public interface DragCallback {
        void onExpand();

        void onDismiss();
    }

    /**
     * Largest movement in pixels, on each axis between down and up, for a gesture to count as a
     * tap.
     */
    private static int touchSlop = 5;

    private static float downX, downY;
    /**
     * Start height of the current gesture; -1 means it is captured again on the next call.
     */
    private static int originalHeight = -1;
    private static boolean consumed = false;
    /**
     * Kept from the first call only; the callbacks below go to the listener passed on each call
     * instead.
     */
    private static DragCallback callback;
    private static float lastRawY = -1;

    public static void handle(final View container, MotionEvent event, boolean directParent, boolean isSecondary, DragCallback listener) {
        if (callback == null) {
            callback = listener;
        }

        final View view;
        // Full-layout pages resize the view four parents above the container, so their layouts
        // need at least that many ancestors.
        if (directParent) {
            view = (View) container.getParent();
        } else {
            view = (View) container.getParent().getParent().getParent().getParent();
        }

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // The start height is captured from the first event after a reset, normally the down.
        if (originalHeight == -1) {
            originalHeight = layoutParams.height;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                consumed = false;
                // Moves are measured in screen coordinates, which do not shift as the view is
                // resized.
                lastRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // In the secondary position, dragging down shrinks the view, and dragging up grows
                // it back only while it is below its start height.
                if (isSecondary) {
                    if (lastRawY < event.getRawY()) {
                        // For example, a last Y of 500 and a new Y of 530 shrink the height by 30.
                        layoutParams.height -= (event.getRawY() - lastRawY);
                        view.setLayoutParams(layoutParams);
                        lastRawY = event.getRawY();
                    } else if (lastRawY > event.getRawY() && layoutParams.height < originalHeight) {
                        layoutParams.height += (lastRawY - event.getRawY());
                        view.setLayoutParams(layoutParams);
                        lastRawY = event.getRawY();
                    }
                } else if (directParent) {
                    if (lastRawY < event.getRawY()) {
                        layoutParams.height -= (event.getRawY() - lastRawY);
                        view.setLayoutParams(layoutParams);
                        lastRawY = event.getRawY();
                    } else if (lastRawY > event.getRawY()) {
                        layoutParams.height += (lastRawY - event.getRawY());
                        view.setLayoutParams(layoutParams);
                        lastRawY = event.getRawY();
                    }
                } else {
                    /*
                    1. Get drag direction
                    2. Reduce or increase view height
                     */
                    if (lastRawY < event.getRawY()) {
                        // On full layouts an upward drag grows the view only while it is below its
                        // start height, and lastRawY is still updated, so extra upward travel is
                        // dropped rather than saved.
                        layoutParams.height -= (event.getRawY() - lastRawY);
                        view.setLayoutParams(layoutParams);
                        lastRawY = event.getRawY();
                    } else if (lastRawY > event.getRawY()) {
                        if (layoutParams.height < originalHeight) {
                            layoutParams.height += (lastRawY - event.getRawY());
                            view.setLayoutParams(layoutParams);
                        }
                        lastRawY = event.getRawY();
                    }
                }

                if (directParent) {
                    // A compact view more than twice its start height expands mid-drag, once per
                    // gesture. For example, a start of 200 expands at 401. The secondary position
                    // never expands.
                    if ((float) layoutParams.height / (float) (originalHeight) > 2.0f) {
                        if (!isSecondary && !consumed) {
                            listener.onExpand();
                            consumed = true;
                        }
                    } else {
                        consumed = false;
                    }
                } else {
                    // A full-layout view shrunk below 70% of its start dismisses at once,
                    // mid-drag; for example, a start of 400 dismisses below 280. Setting consumed
                    // keeps the up event from also settling the view.
                    if ((float) layoutParams.height / (float) (originalHeight) < 0.7f) {
                        consumed = true;
                        listener.onDismiss();
                        originalHeight = -1;
                    } else {
                        consumed = false;
                    }

                }
                break;
            case MotionEvent.ACTION_UP:
                float xx, yy;
                xx = event.getX();
                yy = event.getY();
                // A gesture whose down and up points differ by at most touchSlop on both axes
                // counts as a tap.
                boolean isClick = Math.abs(downX - xx) <= touchSlop && Math.abs(downY - yy) <= touchSlop;
                boolean reset = false;
                // A tap on a compact, non-secondary view expands; clearing the start height lets
                // the next gesture capture a fresh one.
                if (isClick && directParent && !consumed && !isSecondary) {
                    listener.onExpand();
                    consumed = true;
                    originalHeight = -1;
                    reset = true;
                }

                if (!consumed) {
                    if (directParent) {
                        if (originalHeight != layoutParams.height) {
                            if (originalHeight > layoutParams.height) {
                                // With a start of 200, releasing at 130 (ratio 0.65) dismisses,
                                // while releasing at 150 animates back to 200.
                                if ((float) layoutParams.height / (float) (originalHeight) < 0.7f) {
                                    consumed = true;
                                    listener.onDismiss();
                                    originalHeight = -1;
                                    reset = true;
                                } else {
                                    animateHeight(view, layoutParams.height, originalHeight);
                                    reset = true;
                                }
                            } else if (originalHeight < layoutParams.height) {
                                // With a start of 200, releasing above 280 expands unless the view
                                // is secondary, while releasing at 260 animates back to 200.
                                if ((float) layoutParams.height / (float) (originalHeight) > 1.4f) {
                                    if (!isSecondary) {
                                        listener.onExpand();
                                    }
                                    reset = true;
                                } else {
                                    animateHeight(view, layoutParams.height, originalHeight);
                                    reset = true;
                                }
                            }
                        }
                    } else {
                        // On full layouts only a shrunken view is animated back; a grown one keeps
                        // its height.
                        if (originalHeight != layoutParams.height) {
                            if (originalHeight > layoutParams.height) {
                                animateHeight(view, layoutParams.height, originalHeight);
                                reset = true;
                            }
                        }
                    }
                }

                // Any settled outcome clears the start height so the next gesture reads it again.
                if (reset) {
                    originalHeight = -1;
                }
                break;
        }
    }

    /**
     * Sets the layout height on every animation frame, moving from the first value to the second
     * over 300 ms.
     */
    private static void animateHeight(final View view, int from, int to) {

        ValueAnimator valueAnimator = ValueAnimator.ofInt(from, to);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int animatedValue = (int) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = animatedValue;
                view.setLayoutParams(layoutParams);
            }
        });
        valueAnimator.setDuration(300);
        valueAnimator.start();
    }

    /**
     * The down point and the stored callback are not cleared; consumed is cleared by the next down.
     */
    public static void reset() {
        originalHeight = -1;
        lastRawY = -1;
    }
}
