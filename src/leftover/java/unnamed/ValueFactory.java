/*
 * Creates a value chosen by kind. Kind 0 yields a random int, and every other kind yields a
 * cleaner object whose form depends on whether reflection finds three InputMethodManager fields.
 */
package unnamed;

import android.view.inputmethod.InputMethodManager;

import androidx.activity.ImmLeaksCleaner;

public final class ValueFactory implements ValueSupplier
{
    public final byte kind;
    
    public ValueFactory(final byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object create() {
        switch (this.kind) {
            case 0: {
                // If nextInt returns 0 to its bound minus one, the result spans 65536 to
                // 2147418111 + 65536 = 2147483647, which is Integer.MAX_VALUE, so the sum never
                // overflows.
                return RandomSource.DEFAULT.getImpl().nextInt(2147418112) + 65536;
            }
            default: {
                final int cleanerState = ImmLeaksCleaner.a;
                ImmCleaner cleaner;
                // The cleaner only works when all leaking InputMethodManager fields exist.
                try {
                    InputMethodManager.class.getDeclaredField("mServedView").setAccessible(true);
                    InputMethodManager.class.getDeclaredField("mNextServedView").setAccessible(true);
                    InputMethodManager.class.getDeclaredField("mH").setAccessible(true);
                    cleaner = new ImmCleaner();
                }
                catch (NoSuchFieldException e) {
                    cleaner = ImmCleaner.UNAVAILABLE;
                }
                return cleaner;
            }
        }
    }
}
