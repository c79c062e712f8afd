/*
 * Runs one deferred action chosen by a kind byte, holding its receiver and its single input as
 * untyped fields until run() casts them. Kinds 0, 1, 4, 5 and 6 each call one method on the
 * target; any other value falls through the switch and does nothing.
 */
package unnamed;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.graphics.Typeface;
import android.widget.Toast;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.tordetor.NOAANow.MapJsInterface;
import com.tordetor.NOAANow.TitleView;

/**
 * The meaning of target and argument depends on kind; a mismatched type throws ClassCastException
 * only when run() executes.
 */
public final class UiActionRunnable implements Runnable
{
    public final byte kind;
    public final Object target;
    public final Object argument;
    
    public UiActionRunnable(final Object target, final Object argument, final byte kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        final byte kind = this.kind;
        final Object argument = this.argument;
        final Object target = this.target;
        switch (kind) {
            case 0: {
                final ExecutionGuard executionGuard = (ExecutionGuard)target;
                final Runnable runnable = (Runnable)argument;
                // complete() runs even when the runnable throws; the exception still propagates to
                // the caller.
                try {
                    runnable.run();
                    return;
                }
                finally {
                    executionGuard.complete();
                }
            }
            // The target is both the lifecycle owner being observed and the host given to the new
            // ObserverRegistration along with the task.
            case 1: {
                ((LifecycleHost)target).getLifecycle().addObserver(new ObserverRegistration((LifecycleTask)argument, (LifecycleHost)target, (byte)0));
                return;
            }
            case 4: {
                // Cast to the scheduler service but held as JobService, whose jobFinished takes
                // the parameters of the job that was started.
                final JobService service = (JobInfoSchedulerService)target;
                final JobParameters parameters = (JobParameters)argument;
                // false means the job is finished and is not rescheduled.
                service.jobFinished(parameters, false);
                return;
            }
            case 5: {
                // A static call that receives the interface instance explicitly; the string is
                // passed on unchanged.
                MapJsInterface.evaluateScript((MapJsInterface)target, (String)argument);
                return;
            }
            case 6: {
                ((TypefaceTarget)target).applyTypeface((Typeface)argument);
                return;
            }
        }
    }
}
