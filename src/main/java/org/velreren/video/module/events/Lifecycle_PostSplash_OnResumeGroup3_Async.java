/*
 * Adds nothing to Lifecycle_Activity; only its own type sets it apart.
 */
package org.velreren.video.module.events;

public class Lifecycle_PostSplash_OnResumeGroup3_Async extends Lifecycle_Activity {
}
