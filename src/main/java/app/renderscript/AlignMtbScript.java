/*
 * Binds Java code to a RenderScript program loaded from the raw resource named align_mtb. Each
 * setter writes one script global through setVar at a fixed index and keeps a Java copy.
 * forEach_U8 launches kernel slot 1 over an 8-bit single-channel allocation, and invoke_runAlign
 * calls invokable slot 0. Values reach the script only through the setters, so they have to be set
 * before the launch or invoke that reads them.
 */
package app.renderscript;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

public final class AlignMtbScript extends ScriptC {
    private static final String __rs_resource_name = "align_mtb";
    // Constructor
    public  AlignMtbScript(RenderScript rs) {
        // Resolves the script's raw resource id by name at run time in the application's own
        // package, so the script binary must be packaged under res/raw as align_mtb.
        this(rs,
             rs.getApplicationContext().getResources(),
             rs.getApplicationContext().getResources().getIdentifier(
                 __rs_resource_name, "raw",
                 rs.getApplicationContext().getPackageName()));
    }

    private  AlignMtbScript(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
        __ALLOCATION = Element.ALLOCATION(rs);
        // Only the Java copies get these starting values of 1, 0 and 0. Nothing is sent to the
        // script until a setter runs.
        mExportVar_searchRadius = 1;
        __I32 = Element.I32(rs);
        mExportVar_tolerance = 0;
        mExportVar_level = 0;
        __U8 = Element.U8(rs);
    }

    private Element __ALLOCATION;
    private Element __I32;
    private Element __U8;
    /**
     * Each index addresses a script global by its export position, so these numbers have to match
     * the order in which the script declares its globals.
     */
    private final static int mExportVarIdx_source = 0;
    private Allocation mExportVar_source;
    public final synchronized void set_source(Allocation v) {
        setVar(mExportVarIdx_source, v);
        mExportVar_source = v;
    }

    private final static int mExportVarIdx_reference = 1;
    private Allocation mExportVar_reference;
    public final synchronized void set_reference(Allocation v) {
        setVar(mExportVarIdx_reference, v);
        mExportVar_reference = v;
    }

    private final static int mExportVarIdx_searchRadius = 2;
    private int mExportVar_searchRadius;
    public final synchronized void set_searchRadius(int v) {
        setVar(mExportVarIdx_searchRadius, v);
        mExportVar_searchRadius = v;
    }

    private final static int mExportVarIdx_tolerance = 3;
    private int mExportVar_tolerance;
    public final synchronized void set_tolerance(int v) {
        setVar(mExportVarIdx_tolerance, v);
        mExportVar_tolerance = v;
    }

    private final static int mExportVarIdx_level = 4;
    private int mExportVar_level;
    public final synchronized void set_level(int v) {
        setVar(mExportVarIdx_level, v);
        mExportVar_level = v;
    }

    public Allocation mExportVar_output;

    private final static int mExportForEachIdx_U8 = 1;

    public final void forEach_U8(Allocation ain, Script.LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__U8)) {
            throw new RSRuntimeException("Type mismatch with U8!");
        }
        forEach(mExportForEachIdx_U8, ain, null, null, sc);
    }

    private final static int mExportFuncIdx_runAlign = 0;
    public final void invoke_runAlign() {
        invoke(mExportFuncIdx_runAlign);
    }

}
