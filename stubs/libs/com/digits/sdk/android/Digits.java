// Stand-in for Digits' Digits kit (com.digits.sdk.android:digits, not served by any registry): the Fabric kit
// the app registers. The service behind it no longer exists, so it offers nothing further.
package com.digits.sdk.android;

import io.fabric.sdk.android.Kit;

public class Digits extends Kit {
}
