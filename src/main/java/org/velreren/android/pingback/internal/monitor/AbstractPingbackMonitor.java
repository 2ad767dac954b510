/*
 * Gives every IPingbackMonitor callback an empty body, so a concrete monitor overrides only the
 * events it needs. getName has no body here, so each subclass must supply it.
 */
package org.velreren.android.pingback.internal.monitor;

import android.support.annotation.Nullable;

import java.util.List;

import org.velreren.android.pingback.PbTrigger;
import org.velreren.android.pingback.Pingback;

abstract class AbstractPingbackMonitor implements IPingbackMonitor {
    @Override
    public void start() {

    }

    @Override
    public void onAdd(@Nullable Pingback pingback) {

    }

    @Override
    public void onHandlePingback(@Nullable Pingback pingback, PbTrigger pbTrigger) {

    }

    @Override
    public void onSuccess(List<Pingback> pingbacks) {

    }

    @Override
    public void onFailure(List<Pingback> pingbacks) {

    }

    @Override
    public void reset() {

    }

}
