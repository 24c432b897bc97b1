/*
 * Binds Java code to the RenderScript program in the raw resource create_mtb, whose kernel slot 1
 * runs over RGBA 8-bit (U8_4) allocations. The input allocation and the integer globals shift,
 * maxIterations and mode are written through setVar by index, with Java copies kept alongside. A
 * launch reads whatever values were set before it.
 */
package app.renderscript;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

public final class CreateMtbScript extends ScriptC {
    private static final String __rs_resource_name = "create_mtb";
    // Constructor
    public  CreateMtbScript(RenderScript rs) {
        // Looks up the raw resource id by name in the application's package at run time rather
        // than through an R field.
        this(rs,
             rs.getApplicationContext().getResources(),
             rs.getApplicationContext().getResources().getIdentifier(
                 __rs_resource_name, "raw",
                 rs.getApplicationContext().getPackageName()));
    }

    private  CreateMtbScript(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
        __ALLOCATION = Element.ALLOCATION(rs);
        // These defaults live only in the Java copies. The script keeps its own values until
        // set_shift, set_maxIterations or set_mode is called.
        mExportVar_shift = 0;
        __I32 = Element.I32(rs);
        mExportVar_maxIterations = 0;
        mExportVar_mode = 0;
        __U8_4 = Element.U8_4(rs);
    }

    private Element __ALLOCATION;
    private Element __I32;
    private Element __U8_4;
    private final static int mExportVarIdx_input = 0;
    private Allocation mExportVar_input;
    public final synchronized void set_input(Allocation v) {
        setVar(mExportVarIdx_input, v);
        mExportVar_input = v;
    }

    private final static int mExportVarIdx_shift = 1;
    private int mExportVar_shift;
    public final synchronized void set_shift(int v) {
        setVar(mExportVarIdx_shift, v);
        mExportVar_shift = v;
    }

    private final static int mExportVarIdx_maxIterations = 2;
    private int mExportVar_maxIterations;
    public final synchronized void set_maxIterations(int v) {
        setVar(mExportVarIdx_maxIterations, v);
        mExportVar_maxIterations = v;
    }

    private final static int mExportVarIdx_mode = 3;
    private int mExportVar_mode;
    public final synchronized void set_mode(int v) {
        setVar(mExportVarIdx_mode, v);
        mExportVar_mode = v;
    }

    private final static int mExportForEachIdx_U8_4 = 1;

    public final void forEach_U8_4(Allocation ain, Script.LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        forEach(mExportForEachIdx_U8_4, ain, null, null, sc);
    }

}
