/*
 * Builds a holder whose fixed mode byte decides what the shared target field holds: a sparse-int
 * cache, a linked set, a call to poll, a profile-install receiver, a dispatcher, a thread pool or
 * a side sheet. Each method casts target to the one type it needs, so a method works only on an
 * instance built for that use. A wrong pairing fails with ClassCastException, or with
 * NullPointerException for mode 8, whose target stays null. poll loops over a call's responses and
 * retries until it gets a value, an error or a cancel. resolveResultCode keeps a per-version
 * result cache behind locks on the array itself.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Parcel;
import android.util.Log;
import android.util.SparseIntArray;

import androidx.profileinstaller.ProfileInstallReceiver;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.tordetor.NOAANow.TitleView;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ProfileResultHolder implements Pollable, Client, BillingClientStateListener {
    /**
     * Set once by each constructor; transact reads it to pick which client and payload types to
     * cast to.
     */
    public final byte mode;
    /**
     * Its type follows the constructor or mode used; nothing else here checks it before a cast.
     */
    public Object target;

    public ProfileResultHolder(byte type) {
        this.mode = type;
        // Mode 8 leaves target null, mode 14 gets the SparseIntArray that resolveResultCode needs,
        // and every other byte gets a LinkedHashSet.
        switch (type) {
            case 8:
                return;
            case 14:
                // Touches Constants so it is initialised before the cache exists.
                Object value = Constants.value;
                this.target = new SparseIntArray();
                return;
            default:
                this.target = new LinkedHashSet();
                return;
        }
    }

    @Override
    public final Result poll() {
        IOException firstException = null;
        while (!((Call2) this.target).state.canceled) {
            try {
                Response response = ((Call2) this.target).nextResponse();
                if (!response.hasResult()) {
                    ResponseResult responseResult = response.getResult();
                    // When the result carries neither a next response nor an error, getFallback
                    // supplies the result that is read instead.
                    boolean empty = responseResult.next == null && responseResult.error == null;
                    if (empty) {
                        responseResult = response.getFallback();
                    }
                    Response next = responseResult.next;
                    Throwable error = responseResult.error;
                    if (error != null) {
                        throw rethrow(error);
                    } else if (next != null) {
                        ((Call2) this.target).pending.addFirst(next);
                        continue;
                    }
                }
                return response.getValue();
            } catch (IOException e) {
                // The first IOException is the one finally thrown; later ones are passed to ie0.a
                // together with it.
                if (firstException == null) {
                    firstException = e;
                } else {
                    ie0.a(firstException, e);
                }
                // A FatalIOException ends the loop at once; any other IOException ends it only
                // when retry(null) returns false.
                if ((e instanceof FatalIOException) || !((Call2) this.target).retry(null)) {
                    throw rethrow(firstException);
                }
            }
        }
        // Reached only after the canceled flag is seen, so q1.x gets the fixed message and null is
        // returned.
        q1.x("Canceled");
        return null;
    }

    @Override
    public final Call2 getSource() {
        return (Call2) this.target;
    }

    @Override
    public void logCompressedDiagnostic() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    @Override
    public void reportResult(int code, Object data) {
        String str;
        switch (code) {
            case 1:
                str = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                str = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                str = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                str = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                str = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                str = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                str = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                str = "RESULT_PARSE_EXCEPTION";
                break;
            case 9:
            default:
                str = "";
                break;
            case 10:
                str = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                str = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
        }
        // Only codes 6, 7 and 8 log at error level with data cast to Throwable, so for those codes
        // data must be a Throwable or null. For example, code 7 with an IOException logs
        // RESULT_IO_EXCEPTION with its stack trace.
        if (code == 6 || code == 7 || code == 8) {
            Log.e("ProfileInstaller", str, (Throwable) data);
        } else {
            Log.d("ProfileInstaller", str);
        }
        ((ProfileInstallReceiver) this.target).setResultCode(code);
    }

    /**
     * Returns the cached result for client.f(), or derives one and caches it. Example: the cache
     * holds {20:0} and the required version is 15. The lookup finds no entry for 15, the scan
     * finds the larger key 20 stored as 0, so 0 is stored for 15 and returned without calling
     * resolveErrorCode.
     */
    public int resolveResultCode(Context context, com.google.android.gms.common.internal.a client) {
        qp.e(context);
        qp.e(client);
        int requiredVersion = client.f();
        int cached;
        synchronized ((SparseIntArray) this.target) {
            cached = ((SparseIntArray) this.target).get(requiredVersion, -1);
        }
        // -1 is the get default and means no entry. It cannot be a real cached value, since the
        // scan stores either 0 or the resolver's code.
        if (cached != -1) {
            return cached;
        }
        // The read and the fill are separate locked blocks, so two threads can both miss and both
        // compute. The later put simply overwrites with its own result.
        synchronized ((SparseIntArray) this.target) {
            // A larger key already cached as 0 resolves this one to 0 as well.
            int result = 0;
            int index = 0;
            while (true) {
                if (index >= ((SparseIntArray) this.target).size()) {
                    result = -1;
                    break;
                }
                int keyAt = ((SparseIntArray) this.target).keyAt(index);
                if (keyAt > requiredVersion && ((SparseIntArray) this.target).get(keyAt) == 0) {
                    break;
                }
                index++;
            }
            // -1 means the scan found no larger key cached as 0, so resolveErrorCode decides the
            // result.
            if (result == -1) {
                result = Constants.availability.resolveErrorCode(context, requiredVersion);
            }
            ((SparseIntArray) this.target).put(requiredVersion, result);
            return result;
        }
    }

    public final void transact(Object client, Object listener) {
        // Mode 13 sends a Request through the qc0 client's stub. Every other mode sends a Payload
        // through the ProxyHolder's stub. Both write the interface token before the body and
        // complete the callback only after send returns.
        byte kind = this.mode;
        Callback callback = (Callback) listener;
        switch (kind) {
            case 13:
                Transaction transaction = (Stub) ((qc0) client).h();
                Request request = (Request) this.target;
                Parcel parcel = Parcel.obtain();
                parcel.writeInterfaceToken(transaction.descriptor);
                bd0.b(parcel, request);
                transaction.send(parcel);
                callback.complete();
                return;
            default:
                Transaction proxyTransaction = (ProxyStub) ((ProxyHolder) client).getStub();
                Payload payload = (Payload) this.target;
                Parcel proxyParcel = Parcel.obtain();
                proxyParcel.writeInterfaceToken(proxyTransaction.descriptor);
                bd0.b(proxyParcel, payload);
                proxyTransaction.send(proxyParcel);
                callback.complete();
                return;
        }
    }

    /**
     * Writes a length-delimited field: the tag, then the length, then the body written by schema.f
     * through this holder. getSerializedSize must match what schema.f writes, or the length prefix
     * will not fit the bytes after it.
     */
    public final void writeMessageField(int fieldNumber, Object value, dj0 schema) throws SchemaException {
        Dispatcher dispatcher = (Dispatcher) this.target;
        Message message = (Message) value;
        dispatcher.writeTag(fieldNumber, 2);
        dispatcher.writeLength(message.getSerializedSize(schema));
        schema.f(message, this);
    }

    public ProfileResultHolder(Dispatcher dispatcher) {
        this.mode = (byte) 16;
        this.target = dispatcher;
        // Registers this holder as the dispatcher's listener so the dispatcher can call back into
        // it.
        dispatcher.listener = this;
    }

    public ProfileResultHolder(Scheduler scheduler) {
        this.mode = (byte) 6;
        // Core size 0 with an unbounded maximum and a SynchronousQueue hands each task straight to
        // an idle thread or a new one; idle threads end after 60 seconds. The scheduler sits in
        // the thread-factory slot, so it creates the threads.
        this.target = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue(), scheduler);
    }

    public ProfileResultHolder(SideSheetBehavior sideSheetBehavior) {
        this.mode = (byte) 5;
        this.target = sideSheetBehavior;
        // The Receiver built with this holder and kind 17 is not stored here.
        new Receiver(this, (byte) 17);
    }

    // Rethrows any throwable unchanged without declaring checked exceptions.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T erases to Throwable, so the cast never fails and the throwable leaves unchanged. The
        // RuntimeException return type lets callers write throw rethrow(e) so the compiler sees
        // the path end.
        throw (T) thrown;
    }
}
