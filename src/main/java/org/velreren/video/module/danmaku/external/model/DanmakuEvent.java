/*
 * Gives every danmaku event a set of predicates that classify it. Some test the runtime subclass.
 * Others, for view and panel events, read a numeric operator or event type code after a cast. Each
 * cast sits behind an instanceof check joined with &&, so a predicate on an event of another class
 * returns false instead of throwing.
 */
package org.velreren.video.module.danmaku.external.model;

public class DanmakuEvent {

    public boolean isDanmakuViewEvent() {
        return this instanceof DanmakuViewEvent;
    }

    public boolean isDanmakuInitEvent() {
        return this instanceof DanmakuInitEvent;
    }

    public boolean isDanmakuPanelEvent() {
        return this instanceof DanmakuPanelEvent;
    }

    public boolean isDanmakuReadyEvent() {
        return this instanceof DanmakuReadyEvent;
    }

    /**
     * Operator codes tested on view events are 1 enable, 2 disable, 3 resume, 4 pause, 6 hide, 11
     * praise, and 21 and 22 for touch on and off.
     */
    public boolean isEnableOperatorEvent() {
        return isDanmakuViewEvent() && ((DanmakuViewEvent) this).getOperatorType()
                == 1;
    }

    public boolean isDisableOperatorEvent() {
        return isDanmakuViewEvent() && ((DanmakuViewEvent) this).getOperatorType()
                == 2;
    }

    public boolean isResumeOperatorEvent() {
        return isDanmakuViewEvent()
                && ((DanmakuViewEvent) this).getOperatorType() == 3;
    }

    public boolean isPauseOperatorEvent() {
        return isDanmakuViewEvent()
                && ((DanmakuViewEvent) this).getOperatorType() == 4;
    }

    /**
     * Unlike its neighbours, show is matched by the DanmakuShowEvent subclass and not by an
     * operator code, as seek is below.
     */
    public boolean isShowOperatorEvent() {
        return this instanceof DanmakuShowEvent;
    }

    public boolean isHideOperatorEvent() {
        return isDanmakuViewEvent()
                && ((DanmakuViewEvent) this).getOperatorType() == 6;
    }

    public boolean isSeekOperatorEvent() {
        return this instanceof DanmakuSeekEvent;
    }

    public boolean isPraiseOperatorEvent() {
        return isDanmakuViewEvent()
                && ((DanmakuViewEvent) this).getOperatorType() == 11;
    }

    public boolean isEnableTouchEvent() {
        return isDanmakuViewEvent()
                && ((DanmakuViewEvent) this).getOperatorType() ==
                21;
    }

    public boolean isDisableTouchEvent() {
        return isDanmakuViewEvent()
                && ((DanmakuViewEvent) this).getOperatorType() ==
                22;
    }

    public boolean isShowSendPanelEvent() {
        return this instanceof DanmakuSendPanelShowEvent;
    }

    public boolean isHideSendPanelEvent() {
        // Showing the send panel is matched by subclass, but hiding it (102) and hiding all panels
        // (103) use the panel event type.
        return isDanmakuPanelEvent() && ((DanmakuPanelEvent) this).getEventType()
                == 102;
    }

    public boolean isHideAllPanelEvent() {
        return isDanmakuPanelEvent() && ((DanmakuPanelEvent) this).getEventType()
                == 103;
    }

    public boolean isSendEvent() {
        return this instanceof DanmakuSendEvent;
    }

    public boolean isViewSizeChangeEvent() {
        return this instanceof DanmakuViewSizeChangeEvent;
    }

}
