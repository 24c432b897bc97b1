/*
 * Binds Java code to the RenderScript program in the raw resource process_hdr, which takes two
 * input allocations and a set of integer and float tuning globals. It launches kernel slot 1 from
 * one RGBA 8-bit allocation into another of identical shape. Setters write each global with setVar
 * at its export index and keep a Java copy. Fields without a setter, such as brightness, offset,
 * epsilon, whitePoint and the three channel-output ints, are never sent from Java. Callers set
 * inputA, inputB and the parameters first, then call forEach_U8_4, which validates both
 * allocations before queueing the kernel.
 */
package app.renderscript;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;
import android.renderscript.Type;

public final class HdrScript extends ScriptC {
    private static final String __rs_resource_name = "process_hdr";
    // Constructor
    public  HdrScript(RenderScript rs) {
        this(rs,
             rs.getApplicationContext().getResources(),
             rs.getApplicationContext().getResources().getIdentifier(
                 __rs_resource_name, "raw",
                 rs.getApplicationContext().getPackageName()));
    }

    private  HdrScript(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
        // Only the Java copies take these values here. The script's globals keep whatever the
        // script itself declares until a setter pushes a new one.
        __ALLOCATION = Element.ALLOCATION(rs);
        __I32 = Element.I32(rs);
        __U8_4 = Element.U8_4(rs);
        __F32 = Element.F32(rs);
        mExportVar_mode = 0;
        mExportVar_radius = 0;
        mExportVar_scale = 0;
        mExportVar_iterations = 0;
        mExportVar_gamma = 1.0f;
        mExportVar_exposure = 0.0f;
        mExportVar_brightness = 1.0f;
        mExportVar_offset = 0.0f;
        mExportVar_contrast = 1.0f;
        mExportVar_saturation = 0.0f;
        mExportVar_epsilon = 0.0077816225f;
        RChannelOutput = 0;
        GChannelOutput = 1;
        BChannelOutput = 2;
        mExportVar_isHDR = 1;
        mExportVar_gMaxValue = 1.0f;
        mExportVar_whitePoint = 11.2f;
    }

    private Element __ALLOCATION;
    private Element __I32;
    private Element __U8_4;
    private Element __F32;
    private final static int mExportVarIdx_inputA = 0;
    private Allocation mExportVar_inputA;
    public final synchronized void set_inputA(Allocation v) {
        setVar(mExportVarIdx_inputA, v);
        mExportVar_inputA = v;
    }

    private final static int mExportVarIdx_inputB = 1;
    private Allocation mExportVar_inputB;
    public final synchronized void set_inputB(Allocation v) {
        setVar(mExportVarIdx_inputB, v);
        mExportVar_inputB = v;
    }

    private final static int mExportVarIdx_mode = 2;
    private int mExportVar_mode;
    public final synchronized void set_mode(int v) {
        setVar(mExportVarIdx_mode, v);
        mExportVar_mode = v;
    }

    private final static int mExportVarIdx_radius = 3;
    private int mExportVar_radius;
    public final synchronized void set_radius(int v) {
        setVar(mExportVarIdx_radius, v);
        mExportVar_radius = v;
    }

    private final static int mExportVarIdx_scale = 4;
    private int mExportVar_scale;
    public final synchronized void set_scale(int v) {
        setVar(mExportVarIdx_scale, v);
        mExportVar_scale = v;
    }

    private final static int mExportVarIdx_iterations = 5;
    private int mExportVar_iterations;
    public final synchronized void set_iterations(int v) {
        setVar(mExportVarIdx_iterations, v);
        mExportVar_iterations = v;
    }

    private final static int mExportVarIdx_gamma = 6;
    private float mExportVar_gamma;
    public final synchronized void set_gamma(float v) {
        setVar(mExportVarIdx_gamma, v);
        mExportVar_gamma = v;
    }

    private final static int mExportVarIdx_exposure = 7;
    private float mExportVar_exposure;
    public final synchronized void set_exposure(float v) {
        setVar(mExportVarIdx_exposure, v);
        mExportVar_exposure = v;
    }

    /**
     * No setter exists for brightness or offset, and indices 8 and 9, between exposure (7) and
     * contrast (10), are not referenced here, so these two values cannot be changed from Java.
     */
    private float mExportVar_brightness;

    private float mExportVar_offset;

    private final static int mExportVarIdx_contrast = 10;
    private float mExportVar_contrast;
    public final synchronized void set_contrast(float v) {
        setVar(mExportVarIdx_contrast, v);
        mExportVar_contrast = v;
    }

    private final static int mExportVarIdx_saturation = 11;
    private float mExportVar_saturation;
    public final synchronized void set_saturation(float v) {
        setVar(mExportVarIdx_saturation, v);
        mExportVar_saturation = v;
    }

    private float mExportVar_epsilon;

    /**
     * Assigning the public channel fields changes only this object, because no setVar call carries
     * them to the script.
     */
    public int RChannelOutput;

    public int GChannelOutput;

    public int BChannelOutput;

    /**
     * Kept as an int flag rather than a boolean, and the Java copy starts at 1.
     */
    private final static int mExportVarIdx_isHDR = 16;
    private int mExportVar_isHDR;
    public final synchronized void set_isHDR(int v) {
        setVar(mExportVarIdx_isHDR, v);
        mExportVar_isHDR = v;
    }

    private final static int mExportVarIdx_gMaxValue = 17;
    private float mExportVar_gMaxValue;
    // Sets gMaxValue to 255
    public final synchronized void set_gMaxValue() {
        setVar(mExportVarIdx_gMaxValue, 255.0f);
        mExportVar_gMaxValue = 255.0f;
    }

    private float mExportVar_whitePoint;

    private final static int mExportForEachIdx_U8_4 = 1;

    public final void forEach_U8_4(Allocation ain, Allocation aout) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // check aout
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // Verify dimensions
        Type tIn = ain.getType();
        Type tOut = aout.getType();
        // Beyond matching elements, both allocations must agree in total count, X, Y and Z
        // extents, faces and mipmaps. For example, a 1920x1080 input with a 1080x1920 output fails
        // on X and throws before anything is queued.
        if ((tIn.getCount() != tOut.getCount()) ||
            (tIn.getX() != tOut.getX()) ||
            (tIn.getY() != tOut.getY()) ||
            (tIn.getZ() != tOut.getZ()) ||
            (tIn.hasFaces() != tOut.hasFaces()) ||
            (tIn.hasMipmaps() != tOut.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        // No LaunchOptions are passed, so the kernel covers the whole input allocation.
        forEach(mExportForEachIdx_U8_4, ain, aout, null, null);
    }

}
