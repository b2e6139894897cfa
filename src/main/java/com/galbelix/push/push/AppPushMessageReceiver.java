/*
 * Receives MiPush SDK callbacks and ties them to the app. A clicked notification is routed through
 * PushRouter, and a successful register command stores the registration id through PushManager,
 * sets the device id as the push alias and stops the retry timer. A successful set-alias command
 * is logged, pass-through messages are only logged, and arrived notifications go to the base
 * class.
 */
package com.galbelix.push.push;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.galbelix.commonbase.account.AppPrefs;
import com.galbelix.commonbase.util.DeviceUtils;
import com.galbelix.push.manager.PushManager;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xiaomi.bn.utils.logger.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class AppPushMessageReceiver extends PushMessageReceiver {
  public static ChangeQuickRedirect patchRedirect;

  @Override
  public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    AppMethodBeat.i(20346);
    if (PatchProxy.proxy(new Object[]{context, message}, this, patchRedirect, false, 8242,
        new Class[]{Context.class, MiPushMessage.class},
        void.class).isSupported) {
      AppMethodBeat.o(20346);
      return;
    }
    // Pass-through payloads are logged and not acted on.
    Logger
        .log("AppPushMessageReceiver",
            "handleCommonPush: message " + message.toString() + ", context " + context);
    AppMethodBeat.o(20346);
  }

  @Override
  public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    AppMethodBeat.i(20347);
    if (PatchProxy.proxy(new Object[]{context, message}, this, patchRedirect, false, 8243,
        new Class[]{Context.class, MiPushMessage.class},
        void.class).isSupported) {
      AppMethodBeat.o(20347);
      return;
    }
    super.onNotificationMessageArrived(context, message);
    AppMethodBeat.o(20347);
  }

  @Override
  public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    AppMethodBeat.i(20348);
    if (PatchProxy.proxy(new Object[]{context, message}, this, patchRedirect, false, 8244,
        new Class[]{Context.class, MiPushMessage.class},
        void.class).isSupported) {
      AppMethodBeat.o(20348);
      return;
    }
    // The notification's content decides which screen opens.
    PushRouter.routeCommonPush(context, message);
    AppMethodBeat.o(20348);
  }

  @Override
  public void onReceiveRegisterResult(Context context, MiPushCommandMessage commandMessage) {
    AppMethodBeat.i(20349);
    if (PatchProxy.proxy(new Object[]{context, commandMessage}, this, patchRedirect, false, 8245,
        new Class[]{Context.class, MiPushCommandMessage.class},
        void.class).isSupported) {
      AppMethodBeat.o(20349);
      return;
    }
    String command = commandMessage.getCommand();
    List<String> arguments = commandMessage.getCommandArguments();
    // Only a successful register command is handled; a failed one leaves any pending retry timer
    // running, so retryRegister tries again.
    if ("register".equals(command)) {
      if (commandMessage.getResultCode() == 0) {
        String regId = null;
        // The registration id is the first command argument; with no arguments regId stays null.
        if (arguments != null && arguments.size() > 0) {
          regId = arguments.get(0);
        }
        TextUtils.isEmpty(regId);
        // A non-empty id that differs from the stored one counts as new; either that or more than
        // a day since the last send refreshes the last-send timestamp.
        boolean isNewRegId = (!TextUtils.isEmpty(regId)) && !AppPrefs.getPushRegId()
            .equals(regId);

        if (isNewRegId
            || System.currentTimeMillis() - AppPrefs.getLastSendRegIdTime() > 1000 * 3600 * 24) {
          AppPrefs.setLastSendRegIdTime(System.currentTimeMillis());
        }
        // Handing the id on triggers the server upload for a logged-in user, whatever the
        // timestamp check above decided.
        PushManager.setRegId(regId);
        Logger.log("regId", regId);
        // The device id becomes the push alias; the SDK later reports the outcome to
        // onCommandResult as a set-alias command.
        MiPushClient.setAlias(context, DeviceUtils.getDeviceId(), null);
        // Registration succeeded, so any pending retry is stopped.
        PushManager.cancelRetry();
      }
    }
    AppMethodBeat.o(20349);
  }

  @Override
  public void onCommandResult(Context context, MiPushCommandMessage commandMessage) {
    AppMethodBeat.i(20350);
    if (PatchProxy.proxy(new Object[]{context, commandMessage}, this, patchRedirect, false, 8246,
        new Class[]{Context.class, MiPushCommandMessage.class},
        void.class).isSupported) {
      AppMethodBeat.o(20350);
      return;
    }
    String command = commandMessage.getCommand();
    List<String> arguments = commandMessage.getCommandArguments();
    // Missing arguments become null instead of throwing an index error.
    String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
    String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
    // For set-alias the first argument is the alias that was set, and it is logged only on
    // success.
    if ("set-alias".equals(command)) {
      if (commandMessage.getResultCode() == 0) {
        Logger.log("alias", cmdArg1);
      }
    }
    AppMethodBeat.o(20350);
  }
}
