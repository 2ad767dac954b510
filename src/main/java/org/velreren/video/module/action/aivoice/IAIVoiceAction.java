package org.velreren.video.module.action.aivoice;

/**
 * What the voice assistant module carries out for a command; the AIVoiceExBean holds it.
 */
public interface IAIVoiceAction {
}
