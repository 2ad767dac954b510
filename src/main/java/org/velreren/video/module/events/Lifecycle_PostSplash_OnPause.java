/*
 * Adds no members to Lifecycle_Activity; only its distinct type matters.
 */
package org.velreren.video.module.events;

public class Lifecycle_PostSplash_OnPause extends Lifecycle_Activity {
}
