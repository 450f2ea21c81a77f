/*
 * Stand-in for the phone's network as Android's NSD service sees it: a Robolectric shadow of
 * NsdManager (set in robolectric.properties). Like Android, it answers on the main thread after the
 * call returns: discovery reports the announced service, resolving it gives loopback and the TV
 * stand-in's port, and a test or the start can announce the TV or report it lost.
 */
package com.welvenor.tvmusicbox_mobile.host;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(NsdManager.class)
public class NsdNetwork {
    private static final List<NsdManager.DiscoveryListener> discovering = new CopyOnWriteArrayList<>();
    private static NsdServiceInfo announced;
    private static int port;

    @Implementation
    protected void discoverServices(String serviceType, int protocolType, NsdManager.DiscoveryListener listener) {
        if (discovering.contains(listener)) {
            throw new IllegalArgumentException("listener already in use");
        }
        discovering.add(listener);
        post(() -> {
            listener.onDiscoveryStarted(serviceType);
            NsdServiceInfo service = announced;
            if (service != null && service.getServiceType().equals(serviceType)) {
                listener.onServiceFound(service);
            }
        });
    }

    @Implementation
    protected void stopServiceDiscovery(NsdManager.DiscoveryListener listener) {
        if (!discovering.remove(listener)) {
            throw new IllegalArgumentException("listener not registered");
        }
        post(() -> listener.onDiscoveryStopped(""));
    }

    @Implementation
    protected void resolveService(NsdServiceInfo service, NsdManager.ResolveListener listener) {
        post(() -> {
            if (announced != null && announced.getServiceName().equals(service.getServiceName())) {
                NsdServiceInfo resolved = new NsdServiceInfo();
                resolved.setServiceName(service.getServiceName());
                resolved.setServiceType(service.getServiceType());
                resolved.setHost(InetAddress.getLoopbackAddress());
                resolved.setPort(port);
                listener.onServiceResolved(resolved);
            } else {
                listener.onResolveFailed(service, NsdManager.FAILURE_INTERNAL_ERROR);
            }
        });
    }

    /** The TV announces its service: discovery that is running finds it. */
    public static void announce(String serviceName, String serviceType, int tvPort) {
        NsdServiceInfo service = new NsdServiceInfo();
        service.setServiceName(serviceName);
        service.setServiceType(serviceType);
        announced = service;
        port = tvPort;
        for (NsdManager.DiscoveryListener listener : discovering) {
            post(() -> listener.onServiceFound(service));
        }
    }

    /** The TV's service goes away: discovery that is running loses it. */
    public static void lose() {
        NsdServiceInfo service = announced;
        announced = null;
        for (NsdManager.DiscoveryListener listener : discovering) {
            post(() -> listener.onServiceLost(service));
        }
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    @Resetter
    public static void reset() {
        discovering.clear();
        announced = null;
    }
}
