package com.xiaomi.bn.aop.okhttp;

import android.os.SystemClock;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Receives one {@link HttpEventData} per finished OkHttp call. It is itself the
 * {@link EventListener.Factory} to install on a client (OkHttpClient.Builder.eventListenerFactory):
 * each call gets its own recorder, which reports at callEnd or callFailed with the index of that
 * stage in {@link #STAGES}.
 */
public abstract class AbsCallEventListener implements EventListener.Factory {
    public static final String[] STAGES = {
            "callStart", "dnsStart", "dnsEnd", "connectStart", "secureConnectStart",
            "secureConnectEnd", "connectEnd", "requestHeadersStart", "requestHeadersEnd",
            "requestBodyStart", "requestBodyEnd", "responseHeadersStart", "responseHeadersEnd",
            "responseBodyStart", "responseBodyEnd", "callEnd", "callFailed"};

    public abstract void onReceiveCallEventEnd(int stageIndex, HttpEventData data);

    @Override
    public EventListener create(Call call) {
        return new CallRecorder(call.request().url().toString());
    }

    private final class CallRecorder extends EventListener {
        private final HttpEventData data = new HttpEventData();
        private long startTime = SystemClock.elapsedRealtime();

        CallRecorder(String url) {
            data.url = url;
        }

        private void mark(int stage) {
            data.eventCostTimeMap.put(STAGES[stage], SystemClock.elapsedRealtime() - startTime);
        }

        @Override
        public void callStart(Call call) {
            startTime = SystemClock.elapsedRealtime();
            mark(0);
        }

        @Override
        public void dnsStart(Call call, String domainName) {
            mark(1);
        }

        @Override
        public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
            mark(2);
        }

        @Override
        public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
            mark(3);
        }

        @Override
        public void secureConnectStart(Call call) {
            mark(4);
        }

        @Override
        public void secureConnectEnd(Call call, Handshake handshake) {
            mark(5);
        }

        @Override
        public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
            mark(6);
        }

        @Override
        public void requestHeadersStart(Call call) {
            mark(7);
        }

        @Override
        public void requestHeadersEnd(Call call, Request request) {
            mark(8);
        }

        @Override
        public void requestBodyStart(Call call) {
            mark(9);
        }

        @Override
        public void requestBodyEnd(Call call, long byteCount) {
            mark(10);
        }

        @Override
        public void responseHeadersStart(Call call) {
            mark(11);
        }

        @Override
        public void responseHeadersEnd(Call call, Response response) {
            String type = response.header("Content-Type");
            data.imageRequest = type != null && type.startsWith("image/");
            mark(12);
        }

        @Override
        public void responseBodyStart(Call call) {
            mark(13);
        }

        @Override
        public void responseBodyEnd(Call call, long byteCount) {
            data.responseBytesRead = byteCount;
            mark(14);
        }

        @Override
        public void callEnd(Call call) {
            mark(15);
            onReceiveCallEventEnd(15, data);
        }

        @Override
        public void callFailed(Call call, IOException ioe) {
            data.failed = true;
            data.ex = ioe;
            mark(16);
            onReceiveCallEventEnd(16, data);
        }
    }
}
