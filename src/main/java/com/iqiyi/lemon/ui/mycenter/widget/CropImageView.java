/*
 * An image view that the user pans with one finger and pinch-zooms with two, and that reports
 * which part of its drawable lies in the crop window. Once the view is attached, its parent's
 * touch listener turns each one- or two-pointer MotionEvent into an Event and pushes it into a
 * PublishSubject. Two RxJava chains listen to that subject: one turns drags into offsets, the
 * other turns pinches into scale and center changes. Both chains snapshot position and scale into
 * the shared State at gesture start and apply their results through setX, setY and the scale
 * setters.
 */
package com.iqiyi.lemon.ui.mycenter.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v4.math.MathUtils;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.PublishSubject;

import java.util.Locale;

public class CropImageView extends AppCompatImageView {
    /**
     * Holds the position and scale from the start of the current gesture. Moves are applied
     * relative to this snapshot instead of adding up event by event.
     */
    private State state = new State();

    private static final String TAG = "CropImageView";

    public CropImageView(Context context) {
        super(context);
        init();
    }

    public CropImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CropImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Requires a drawable. r is the cover scale, R_W by R_H is the drawn size after the view's own
     * scale, and the result is a w-wide window expressed as fractions of that size. For example, a
     * 1000x500 drawable in a 500x500 view at scale 1 and position 0 gives r = 1, left 0.25, right
     * 0.75, top 0 and bottom 1.
     */
    public RectF getCroppedRect() {
        int W = getDrawable().getIntrinsicWidth();
        int H = getDrawable().getIntrinsicHeight();

        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        float r = Math.max(h / (float) H, w / (float) W);

        float R_W = getScaleX() * W * r;
        float R_H = getScaleY() * H * r;

        float x_r = ((R_W - w) / 2f - getX());
        float y_r = ((R_H - w) / 2f - getY());

        RectF rect = new RectF();
        rect.left = x_r / R_W;
        rect.top = y_r / R_H;
        rect.right = rect.left + w / R_W;
        rect.bottom = rect.top + w / R_H;

        return rect;
    }

    /**
     * The parent is cast to View because the touch listener goes on it. This catches gestures
     * anywhere in the parent, not only inside this view's bounds.
     */
    private View parent() {
        return (View) getParent();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        // A single subject feeds both gesture chains, so every event reaches both the pan pipeline
        // and the pinch pipeline.
        PublishSubject<Event> touchObservable = PublishSubject.create();

        this.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // The listener is set on attach, when the parent exists. It replaces any touch
                // listener the parent already had.
                parent().setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int actionCount = event.getPointerCount();

                        // Events with three or more pointers are dropped.
                        if (actionCount == 1) {
                            Event touchEvent = new Event();
                            touchEvent.action = event.getActionMasked();
                            touchEvent.pos1 = new Vector(event.getX(), event.getY());
                            touchObservable.onNext(touchEvent);
                        } else if (actionCount == 2) {
                            Event touchEvent = new Event();
                            touchEvent.action = event.getActionMasked();
                            touchEvent.pos1 = new Vector(event.getX(0), event.getY(0));
                            touchEvent.pos2 = new Vector(event.getX(1), event.getY(1));
                            touchObservable.onNext(touchEvent);
                        }

                        // Returning true consumes the event, so the parent keeps receiving the
                        // move and up events of the gesture.
                        return true;
                    }
                });
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });

        // Both chains subscribe before any event can arrive, because a PublishSubject does not
        // replay earlier events.
        setupSingleTouch(touchObservable);
        setupDoubleTouch(touchObservable);
    }

    @SuppressLint("CheckResult")
    private void setupSingleTouch(Observable<Event> touchObservable) {
        Observable<Event> touchDown = touchObservable.filter(new Predicate<Event>() {
            @Override
            public boolean test(Event event) throws Exception {
                return event.isActionDown();
            }
        });
        Observable<Event> touchPointerDown = touchObservable.filter(new Predicate<Event>() {
            @Override
            public boolean test(Event event) throws Exception {
                return event.isActionPointerDown();
            }
        });
        Observable<Event> touchMove = touchObservable.filter(new Predicate<Event>() {
            @Override
            public boolean test(Event event) throws Exception {
                return event.isActionMove();
            }
        });
        Observable<Event> touchUp = touchObservable.filter(new Predicate<Event>() {
            @Override
            public boolean test(Event event) throws Exception {
                return event.isActionUp();
            }
        });

        Observable<Event> touchPointerUp = touchObservable.filter(new Predicate<Event>() {
            @Override
            public boolean test(Event event) throws Exception {
                return event.isActionPointerUp();
            }
        });

        // A drag starts either on the first finger down or, after a pinch ends with one finger
        // lifted, on the next move. Taking that first move as the start point stops the view from
        // jumping by the distance moved during the pinch.
        touchDown
                .mergeWith(
                        touchPointerUp.flatMap(new Function<Event, ObservableSource<? extends Event>>() {
                            @Override
                            public ObservableSource<? extends Event> apply(Event event) throws Exception {
                                return touchMove.take(1).takeUntil(touchUp);
                            }
                        })
                )
                .doOnNext(new Consumer<Event>() {
                    @Override
                    public void accept(Event event) throws Exception {
                        savePos();
                    }
                })
                .flatMap(new Function<Event, ObservableSource<? extends Vector>>() {
                    @Override
                    public ObservableSource<? extends Vector> apply(final Event start) throws Exception {
                        // Each move becomes its offset from the start point. For example, a start
                        // at (100, 200) and a move to (130, 190) give (30, -10). The stream ends
                        // on the last finger up, or when a second finger hands control to the
                        // pinch chain.
                        return touchMove
                                .map(new Function<Event, Vector>() {
                                    @Override
                                    public Vector apply(Event event) throws Exception {
                                        return event.pos1.substract(start.pos1);
                                    }
                                })
                                .takeUntil(touchUp)
                                .takeUntil(touchPointerDown);
                    }
                })
                .subscribe(new Consumer<Vector>() {
                    @Override
                    public void accept(Vector vector) throws Exception {
                        updatePos(vector.x, vector.y);
                    }
                });
    }

    @SuppressLint("CheckResult")
    private void setupDoubleTouch(Observable<Event> touchObservable) {
        Observable<Event> touchPointerDown = touchObservable.filter(new Predicate<Event>() {
            @Override
            public boolean test(Event event) throws Exception {
                return event.isActionPointerDown();
            }
        });
        Observable<Event> touchMove = touchObservable.filter(new Predicate<Event>() {
            @Override
            public boolean test(Event event) throws Exception {
                return event.isActionMove();
            }
        });
        Observable<Event> touchPointerUp = touchObservable.filter(new Predicate<Event>() {
            @Override
            public boolean test(Event event) throws Exception {
                return event.isActionPointerUp();
            }
        });

        // A second finger landing snapshots position and scale. Every move until a finger lifts
        // then becomes a State holding the shift of the finger center and the ratio of the current
        // finger distance to the starting one.
        touchPointerDown
                .doOnNext(new Consumer<Event>() {
                    @Override
                    public void accept(Event event) throws Exception {
                        saveState();
                    }
                })
                .flatMap(new Function<Event, ObservableSource<? extends State>>() {
                    @Override
                    public ObservableSource<? extends State> apply(final Event start1) throws Exception {
                        return touchMove
                                .map(new Function<Event, State>() {
                                    @Override
                                    public State apply(Event end) throws Exception {
                                        return State.delta(start1, end);
                                    }
                                })
                                .takeUntil(touchPointerUp);
                    }
                })
                .subscribe(new Consumer<State>() {
                    @Override
                    public void accept(State state) throws Exception {
                        updateState(state);
                    }
                });
    }

    private void savePos() {
        state.pos = new Vector(getX(), getY());
    }

    /**
     * Clamps the position so the scaled image keeps covering the crop window. Scaling about the
     * center makes the drawn size stick out by (R_W - w) / 2 on each side. The vertical bounds are
     * also shifted by (h - w) / 2 for the centered w-high window. For example, w = 500 at scale 2
     * gives R_W = 1000, and x is held within -250..250.
     */
    private void updatePos(float dx, float dy) {
        float x = state.pos.x + dx;
        float y = state.pos.y + dy;

        float w = getMeasuredWidth();
        float h = getMeasuredHeight();
        float R_W = getScaleX() * w;
        float R_H = getScaleY() * h;

        float x_max = (R_W - w) / 2f;
        float y_max = (R_H - h) / 2f + (h - w) / 2f;

        if (x > x_max) x = x_max;
        if (y > y_max) y = y_max;
        if (y + R_H - (R_H - h) / 2f + (h - w) / 2f < h) y = h + (R_H - h) / 2f - R_H - (h - w) / 2f;
        if (x + R_W - x_max < w) x = x_max + w - R_W;

        setX(x);
        setY(y);
    }

    private void saveScale() {
        state.scale = getScaleX();
    }

    /**
     * The pinch ratio multiplies the saved scale, so a saved scale of 1.5 with the fingers twice
     * as far apart gives 3. The result is held within 1 to 4, and both axes get the same value.
     */
    private void updateScale(float ds) {
        float s = state.scale * ds;
        s = MathUtils.clamp(s, 1f, 4f);

        setScaleX(s);
        setScaleY(s);
    }

    private void saveState() {
        savePos();
        saveScale();
    }

    /**
     * Scale is applied before position because updatePos reads the current scale to compute its
     * bounds.
     */
    private void updateState(State ds) {
        updateScale(ds.scale);
        updatePos(ds.pos.x, ds.pos.y);
    }


    /**
     * Serves both as the saved snapshot in the state field and as a per-move delta, where scale is
     * a ratio rather than an absolute value.
     */
    static class State {
        Vector pos;
        float scale;

        /**
         * For example, fingers 100 px apart at the start and 150 px apart now give a scale of 1.5.
         */
        static State delta(Event start, Event end) {
            State R = new State();
            R.pos = end.center().substract(start.center());
            R.scale = end.length() / start.length();
            return R;
        }
    }

    /**
     * pos2 is null for a single pointer, which is how single and double touches are told apart.
     */
    static class Event {
        Vector pos1;
        Vector pos2;
        int action;

        boolean isSingleTouch() {
            return pos1 != null && pos2 == null;
        }

        boolean isDoubleTouch() {
            return pos1 != null && pos2 != null;
        }

        boolean isActionDown() {
            return action == MotionEvent.ACTION_DOWN;
        }

        boolean isActionPointerDown() {
            return action == MotionEvent.ACTION_POINTER_DOWN;
        }

        boolean isActionMove() {
            return action == MotionEvent.ACTION_MOVE;
        }

        boolean isActionUp() {
            return action == MotionEvent.ACTION_UP;
        }

        boolean isActionPointerUp() {
            return action == MotionEvent.ACTION_POINTER_UP;
        }

        /**
         * Without a second pointer, the center falls back to zero instead of touching the null
         * pos2.
         */
        Vector center() {
            if (isDoubleTouch()) return pos1.add(pos2).divide(2f);
            else return Vector.ZERO;
        }

        float length() {
            if (isDoubleTouch()) return pos1.substract(pos2).length();
            else return 0f;
        }
    }

    /**
     * Each operation returns a new Vector, so saved start points and ZERO are left unchanged.
     */
    static class Vector {
        float x;
        float y;

        @Override
        public String toString() {
            return String.format(Locale.ENGLISH, "(%.2f, %.2f)", x, y);
        }

        static final Vector ZERO = new Vector(0f, 0f);

        Vector(float x, float y) {
            this.x = x;
            this.y = y;
        }

        Vector add(Vector v) {
            return new Vector(x + v.x, y + v.y);
        }

        Vector substract(Vector v) {
            return new Vector(x - v.x, y - v.y);
        }

        Vector divide(float number) {
            return new Vector(x / number, y / number);
        }

        float length() {
            return (float) Math.sqrt(x * x + y * y);
        }
    }

    private static void log(Object o) {
        Log.e(TAG, o.toString());
    }
}
