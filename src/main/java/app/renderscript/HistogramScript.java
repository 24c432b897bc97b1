/*
 * Binds Java code to the RenderScript program histogram_compute. invoke_zeroHistogram calls
 * invokable slot 0, and forEach_U8_4 runs kernel slot 1 over an RGBA 8-bit input with no output
 * allocation. No setter is defined, so no script global can be changed from this class.
 */
package app.renderscript;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

public final class HistogramScript extends ScriptC {
    private static final String __rs_resource_name = "histogram_compute";
    // Constructor
    public  HistogramScript(RenderScript rs) {
        this(rs,
             rs.getApplicationContext().getResources(),
             rs.getApplicationContext().getResources().getIdentifier(
                 __rs_resource_name, "raw",
                 rs.getApplicationContext().getPackageName()));
    }

    private  HistogramScript(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
        __U8_4 = Element.U8_4(rs);

    }

    private Element __U8_4;
    public Allocation mExportVar_output;

    private final static int mExportForEachIdx_U8_4 = 1;

    public final void forEach_U8_4(Allocation ain, Script.LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // Passes the caller's LaunchOptions through unchanged, so a restricted launch covers only
        // that part of the input.
        forEach(mExportForEachIdx_U8_4, ain, null, null, sc);
    }

    private final static int mExportFuncIdx_zeroHistogram = 0;
    public final void invoke_zeroHistogram() {
        invoke(mExportFuncIdx_zeroHistogram);
    }

}
