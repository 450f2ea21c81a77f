/*
 * Finds a host on the local network through Android's DNS-SD discovery and hands its address to
 * MainActivity. discoverServices starts a browse for SERVICE_TYPE, and each found service named
 * Constant.HostServiceName is resolved. The resolve callback stores the service in mService,
 * passes its name, host and port to saveHostDetails and marks the TV online. Losing any service,
 * or stopping discovery, marks the TV offline through isTvOffline. initializeNsd must run before
 * discoverServices, because it builds both listeners and sets the activity that the callbacks use.
 */
package com.welvenor.tvmusicbox_mobile.connectionUtil;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.welvenor.tvmusicbox_mobile.Util.Constant;
import com.welvenor.tvmusicbox_mobile.activity.MainActivity;

public class NsdHelper {
    Context mContext;
    NsdManager mNsdManager;
    NsdManager.ResolveListener mResolveListener;
    NsdManager.DiscoveryListener mDiscoveryListener;
    NsdManager.RegistrationListener mRegistrationListener;
    public static final String SERVICE_TYPE = "_http._tcp.";
    public static final String TAG = "NsdHelper";
    /**
     * Name used by this device's client; services with this name are skipped both when found and
     * when resolved.
     */
    public String clientServiceName="NsdShareMusicClient";
    MainActivity activity;
    /**
     * Last resolved host, shared by the resolve and lost callbacks; it is null before any resolve
     * and after that host is lost.
     */
    NsdServiceInfo mService;

    public NsdHelper(Context context) {
        mContext = context;
        mNsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
    }

    public void initializeNsd() {
        initializeResolveListener();
        initializeDiscoveryListener();
        // The context passed to the constructor must be a MainActivity, or this cast throws; every
        // callback reports through this field.
        this.activity = (MainActivity) mContext;

    }

    public void initializeDiscoveryListener() {
        mDiscoveryListener = new NsdManager.DiscoveryListener() {

            @Override
            public void onDiscoveryStarted(String regType) {
            }

            @Override
            public void onServiceFound(NsdServiceInfo service) {
                // Only services of SERVICE_TYPE named Constant.HostServiceName are resolved, and this
                // device's own client name is skipped. Exceptions from resolving are ignored.
                if (!service.getServiceType().equals(SERVICE_TYPE)) {
                    // unknown service type
                } else if (service.getServiceName().equals(clientServiceName)){
                    // own client service
                 } else try {
                        if(service.getServiceName().equals(Constant.HostServiceName))
                         mNsdManager.resolveService(service, mResolveListener);
                }catch(Exception e){}
            }

            @Override
            public void onServiceLost(final NsdServiceInfo service) {
                // mService is cleared only when the lost name matches the saved one, but the
                // offline call below runs for any lost service.
                if (mService != null && mService.getServiceName().equals(service.getServiceName())) {
                    mService = null;
                }
                activity.isTvOffline(true,true);
            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
                // Sends the same offline report as a loss, with the second flag false instead of
                // true.
                activity.isTvOffline(true,false);

            }

            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                // Stops discovery with the same listener after a failed start. Android has already
                // let go of the listener then, so the stop throws, which is ignored.
                try {
                    mNsdManager.stopServiceDiscovery(this);
                } catch (Exception e) {
                }
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                try {
                    // Repeats the stop with this listener; any exception is ignored and nothing is
                    // reported to the activity.
                    mNsdManager.stopServiceDiscovery(this);
                } catch (Exception e) {
                }
            }
        };
    }

    public void initializeResolveListener() {
        mResolveListener = new NsdManager.ResolveListener() {

            @Override
            public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
            }

            @Override
            public void onServiceResolved(NsdServiceInfo serviceInfo) {
                String serviceName = serviceInfo.getServiceName();
                // A resolved client name leaves mService and the activity untouched.
                if (serviceName.equals(clientServiceName)) {
                    return;
                }
                /** Saving the service name, host and port */
                mService = serviceInfo;
                activity.saveHostDetails(serviceName,mService.getHost(),mService.getPort());
                activity.isTvOffline(false,false);


            }
        };
    }

    public void discoverServices() {
        try {
            // Browses with PROTOCOL_DNS_SD using the listener built in initializeNsd; any
            // exception is swallowed, so a failed start gives the caller no signal.
            mNsdManager.discoverServices(
                    SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, mDiscoveryListener);
        }catch (Exception e){

        }
    }

    public void stopDiscovery() {
        try {
            // Passes the same listener instance that discoverServices used, which NsdManager needs
            // in order to match the running browse.
            mNsdManager.stopServiceDiscovery(mDiscoveryListener);
        }catch (Exception e){

        }
    }

    /**
     * Returns null until a host has resolved, and again after that host is lost.
     */
    public NsdServiceInfo getChosenServiceInfo() {
        return mService;
    }

    /**
     * Only a registered service is unregistered; the listener stays null while none is.
     */
    public void tearDown() {
        if (mRegistrationListener != null)
            mNsdManager.unregisterService(mRegistrationListener);
    }
}
