/*
 * Registers the device with the MiPush service and forwards the resulting registration id to the
 * app's server. initialize starts MiPush registration with the HMS, FCM and COS channels turned
 * off and, in debug mode, routes SDK logging to the app logger. The push receiver hands the id
 * back through setRegId, which caches it in memory and in AppPrefs and then calls
 * registerWithServer, which posts it only for a logged-in user. retryRegister and cancelRetry
 * share the static retryTimer and retryCount under the class lock to repeat initialize on a timer
 * until the receiver cancels it.
 */
package com.galbelix.push.manager;

import android.text.TextUtils;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.galbelix.account.export.services.AccountServiceLocator;
import com.galbelix.commonbase.account.AppPrefs;
import com.galbelix.commonbase.error.ApiException2;
import com.galbelix.commonbase.model.ModelBase;
import com.galbelix.commonbase.util.AppEnvUtil;
import com.galbelix.push.api.PushApi;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xiaomi.bn.utils.coreutils.AppContext;
import com.xiaomi.bn.utils.logger.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.PushConfiguration;

import java.util.Timer;
import java.util.TimerTask;

public class PushManager {
  public static ChangeQuickRedirect patchRedirect;

  /**
   * In-memory copy of the registration id; empty until setRegId runs or getRegId loads it from
   * AppPrefs.
   */
  private static String regId;

  private static Timer retryTimer;

  /**
   * Counts initialize attempts made by retryRegister; it is only ever incremented, so at most
   * three retries run per process.
   */
  private static int retryCount = 0;

  public static void initialize() {
    AppMethodBeat.i(20336);
    if (PatchProxy.proxy(new Object[0], null, patchRedirect, true, 8232,
        new Class[0], void.class).isSupported) {
      AppMethodBeat.o(20336);
      return;
    }
    // Only the MiPush channel is used; the other vendor channels are disabled in the configuration
    // passed to registerPush.
    PushConfiguration config = new PushConfiguration.PushConfigurationBuilder()
        .openHmsPush(false)
        .openFCMPush(false)
        .openCOSPush(false)
        .build();
    // Registration is asynchronous; its outcome arrives later in the receiver's
    // onReceiveRegisterResult.
    MiPushClient.registerPush(AppContext.getContext(), "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY",
        config);
    // The SDK log bridge is installed only in debug mode, and both log overloads write under the
    // "mipush" tag.
    if (AppEnvUtil.isDebugMode()) {
      com.xiaomi.channel.commonutils.logger.LoggerInterface logger = new com.xiaomi.channel.commonutils.logger.LoggerInterface() {
        public static ChangeQuickRedirect patchRedirect;

        @Override
        public void log(String content, Throwable t) {
          AppMethodBeat.i(20343);
          if (PatchProxy.proxy(new Object[]{content, t}, this, patchRedirect,
              false, 8239,
              new Class[]{String.class, Throwable.class}, void.class).isSupported) {
            AppMethodBeat.o(20343);
            return;
          }
          Logger.log("mipush", content, t);
          AppMethodBeat.o(20343);
        }

        @Override
        public void log(String content) {
          AppMethodBeat.i(20344);
          if (PatchProxy.proxy(new Object[]{content}, this, patchRedirect, false,
              8240, new Class[]{String.class},
              void.class).isSupported) {
            AppMethodBeat.o(20344);
            return;
          }
          Logger.log("mipush", content);
          AppMethodBeat.o(20344);
        }
      };
      com.xiaomi.mipush.sdk.Logger.setLogger(AppContext.getContext(), logger);
    }
    AppMethodBeat.o(20336);
  }

  public static void setRegId(String regId) {
    AppMethodBeat.i(20337);
    if (PatchProxy.proxy(new Object[]{regId}, null, patchRedirect, true, 8233,
        new Class[]{String.class}, void.class).isSupported) {
      AppMethodBeat.o(20337);
      return;
    }
    // The id is stored in memory and persisted before the server call, so getRegId returns this id
    // inside registerWithServer.
    PushManager.regId = regId;
    AppPrefs.setPushRegId(regId);
    registerWithServer();
    AppMethodBeat.o(20337);
  }

  public static String getRegId() {
    AppMethodBeat.i(20338);
    PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], null, patchRedirect, true, 8234,
        new Class[0], String.class);
    if (proxyResult.isSupported) {
      String ret = (String) proxyResult.result;
      AppMethodBeat.o(20338);
      return ret;
    }
    // Falls back to the persisted id when the field is null or empty, as after a process restart,
    // and caches what it reads.
    if (TextUtils.isEmpty(regId)) {
      regId = AppPrefs.getPushRegId();
    }
    AppMethodBeat.o(20338);
    return regId;
  }

  public static void registerWithServer() {
    AppMethodBeat.i(20339);
    if (PatchProxy.proxy(new Object[0], null, patchRedirect, true, 8235,
        new Class[0], void.class).isSupported) {
      AppMethodBeat.o(20339);
      return;
    }
    // Without a logged-in account nothing is sent; the id stays stored for a later call.
    if (AccountServiceLocator.instance.getAccountService().isLogin()) {
           // The request runs on the IO scheduler. checkStatus runs in doOnNext, so a non-200
           // status throws and is routed to the error callback, which prints the stack trace
           // instead of crashing the stream.
           PushApi.create().registerPush(PushManager.getRegId())
              .subscribeOn(io.reactivex.schedulers.Schedulers.io())
              .doOnNext(modelBase -> {
                checkStatus(modelBase);
          }).subscribe(modelBase -> { onRegisterResult(modelBase); },
               throwable -> { throwable.printStackTrace(); });
    }
    AppMethodBeat.o(20339);
  }

  private static void onRegisterResult(ModelBase modelBase) throws Exception {
    // do nothing
  }

  private static void checkStatus(ModelBase modelBase) throws Exception {
    AppMethodBeat.i(20342);
    if (PatchProxy.proxy(new Object[]{modelBase}, null, patchRedirect, true, 8238,
        new Class[]{ModelBase.class}, void.class).isSupported) {
      AppMethodBeat.o(20342);
      return;
    }
    // Any status other than 200 becomes an ApiException2 whose message carries status and data,
    // e.g. status 500 with no data gives "status:500,null".
    if (modelBase.getStatus() != 200) {
      ApiException2 e = new ApiException2(
          "status:" + modelBase.getStatus() + "," + modelBase.getData());
      AppMethodBeat.o(20342);
      throw e;
    }
    AppMethodBeat.o(20342);
  }

  // Re-initializes push up to three times, 20 seconds apart, until cancelled.
  public static synchronized void retryRegister() {
    AppMethodBeat.i(20340);
    if (PatchProxy.proxy(new Object[0], null, patchRedirect, true, 8236,
        new Class[0], void.class).isSupported) {
      AppMethodBeat.o(20340);
      return;
    }
    // Any pending timer is cancelled first so two scheduled retries never overlap.
    cancelRetry();
    // retryCount is 0, 1 and 2 on the first three calls, which pass and increment it; on the
    // fourth it is 3 and the method returns without rescheduling.
    if(retryCount > 2) {
      AppMethodBeat.o(20340);
      return;
    }
    retryCount++;
    initialize();
    // A new Timer is needed each time because a cancelled java.util.Timer cannot schedule again.
    retryTimer = new Timer();
    retryTimer.schedule(new TimerTask() {
      public static ChangeQuickRedirect patchRedirect;

      @Override
      public void run () {
        AppMethodBeat.i(20345);
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 8241,
            new Class[0], void.class).isSupported) {
          AppMethodBeat.o(20345);
          return;
        }
        // Fires once after 20000 ms on the timer thread and re-enters retryRegister, which cancels
        // this timer and counts the next attempt.
        retryRegister();
        AppMethodBeat.o(20345);
        }
    }, 20000);
    AppMethodBeat.o(20340);
  }

  public static synchronized void cancelRetry () {
    AppMethodBeat.i(20341);
    if (PatchProxy.proxy(new Object[0], null, patchRedirect, true, 8237,
        new Class[0], void.class).isSupported) {
      AppMethodBeat.o(20341);
      return;
    }
    // Null until the first retry; cancel stops any pending task, and cancelling an already
    // cancelled Timer has no effect.
    if(retryTimer != null) {
      retryTimer.cancel();
    }
    AppMethodBeat.o(20341);
  }
}
