/*
 * Device admin receiver that adds nothing to DeviceAdminReceiver's default behavior.
 */
package com.quarenix.capptura.receiver;

import android.app.admin.DeviceAdminReceiver;

public class AdminReceiver extends DeviceAdminReceiver {
}
