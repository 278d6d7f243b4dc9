/*
 * Defines the VPN service's binder interface and both of its sides. A client gets an
 * IMaikrVPNService from asInterface: the local Stub when the binder lives in its own process,
 * otherwise a Proxy. The Proxy writes the interface token and arguments into a Parcel, sends a
 * transaction code and reads the reply. The service extends Stub, whose onTransact checks the
 * token, reads the arguments in the same order, calls the method and writes a no-exception marker
 * and any result. Both sides must agree on each code and on the order of fields.
 */
package com.alrilor.android.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the VPN service: screens ask whether it runs, start and stop it, send IPC
 * packets as JSON text through message, and register callbacks. Calls wait for the service's
 * reply. The Stub receives calls and the Proxy sends them.
 */
public interface IMaikrVPNService extends IInterface {
    /**
     * Each Proxy call writes this as the token and each onTransact case checks it with
     * enforceInterface, so both sides must use the same string.
     */
    String DESCRIPTOR = "com.alrilor.android.aidl.IMaikrVPNService";

    public static abstract class Stub extends Binder implements IMaikrVPNService {
        /**
         * Transaction codes must match between Proxy and Stub.onTransact.
         */
        public static final int TRANSACTION_isVpnRunning = 1;
        public static final int TRANSACTION_message = 2;
        public static final int TRANSACTION_registerCallback = 3;
        public static final int TRANSACTION_unregisterCallback = 4;
        public static final int TRANSACTION_startVpn = 5;
        public static final int TRANSACTION_stopVpn = 6;

        public static class Proxy implements IMaikrVPNService {
            /**
             * The remote service's binder; every call goes through it.
             */
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            /**
             * Sends the call with the arguments already written, then rethrows any exception the
             * service reported; the reply is returned for reading its result.
             */
            private Parcel call(int code, Parcel _data) throws RemoteException {
                // On success the reply belongs to the caller, who must recycle it; on failure it
                // is recycled here before the exception is rethrown.
                Parcel _reply = Parcel.obtain();
                try {
                    // Flag 0 makes the call synchronous, so it blocks until the service's
                    // onTransact returns.
                    this.mRemote.transact(code, _data, _reply, 0);
                    // Throws here if the Stub wrote an exception instead of writeNoException.
                    _reply.readException();
                    return _reply;
                } catch (RemoteException | RuntimeException e) {
                    _reply.recycle();
                    throw e;
                } finally {
                    // _data is recycled in every case, so callers must not touch it after call.
                    _data.recycle();
                }
            }

            private Parcel obtainData() {
                Parcel _data = Parcel.obtain();
                // The token must come first, since enforceInterface reads it before any argument.
                _data.writeInterfaceToken(Stub.DESCRIPTOR);
                return _data;
            }

            public boolean isVpnRunning() throws RemoteException {
                Parcel _reply = call(TRANSACTION_isVpnRunning, obtainData());
                try {
                    // The boolean travels as an int, 1 for true and 0 for false, matching writeInt
                    // in onTransact.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                }
            }

            public void message(String msg) throws RemoteException {
                Parcel _data = obtainData();
                _data.writeString(msg);
                call(TRANSACTION_message, _data).recycle();
            }

            public void registerCallback(IMaikrVPNServiceCallback cb) throws RemoteException {
                Parcel _data = obtainData();
                // A null callback goes as a null binder, and the Stub's asInterface turns it back
                // into null.
                _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                call(TRANSACTION_registerCallback, _data).recycle();
            }

            public void unregisterCallback(IMaikrVPNServiceCallback cb) throws RemoteException {
                Parcel _data = obtainData();
                _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                call(TRANSACTION_unregisterCallback, _data).recycle();
            }

            public void startVpn() throws RemoteException {
                call(TRANSACTION_startVpn, obtainData()).recycle();
            }

            public void stopVpn() throws RemoteException {
                call(TRANSACTION_stopVpn, obtainData()).recycle();
            }
        }

        /**
         * A null binder gives a null interface instead of a Proxy around nothing.
         */
        public static IMaikrVPNService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder in the same process returns its local Stub; any other is wrapped in a Proxy.
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface == null || !(iInterface instanceof IMaikrVPNService)) {
                return new Proxy(obj);
            }
            return (IMaikrVPNService) iInterface;
        }

        public Stub() {
            // Registering this under DESCRIPTOR is what lets asInterface return the Stub itself in
            // the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_isVpnRunning: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean running = isVpnRunning();
                    // The marker must come before the result, because Proxy.call reads it before
                    // readInt.
                    reply.writeNoException();
                    reply.writeInt(running ? 1 : 0);
                    return true;
                }
                case TRANSACTION_message:
                    data.enforceInterface(DESCRIPTOR);
                    // The argument is read in the order the Proxy wrote it.
                    message(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerCallback:
                    data.enforceInterface(DESCRIPTOR);
                    registerCallback(IMaikrVPNServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterCallback:
                    data.enforceInterface(DESCRIPTOR);
                    unregisterCallback(IMaikrVPNServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_startVpn:
                    data.enforceInterface(DESCRIPTOR);
                    startVpn();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stopVpn:
                    data.enforceInterface(DESCRIPTOR);
                    stopVpn();
                    reply.writeNoException();
                    return true;
                // Answers the platform's descriptor query, which carries no token to check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Other codes go to Binder, which handles its own system codes and returns
                    // false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * Through a Proxy each of these blocks until the service replies and throws RemoteException if
     * the binder call fails.
     */
    boolean isVpnRunning() throws RemoteException;

    void message(String msg) throws RemoteException;

    void registerCallback(IMaikrVPNServiceCallback cb) throws RemoteException;

    void unregisterCallback(IMaikrVPNServiceCallback cb) throws RemoteException;

    void startVpn() throws RemoteException;

    void stopVpn() throws RemoteException;
}
