/*
 * Stand-in for Answers (an analytics service that no registry serves): a kit that does nothing.
 */
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit {
}
