/*
 * Factory that turns a layout number into a concrete puzzle layout built with the given pad
 * number. Numbers 1 to 9 each select their own layout class, and the result is returned through
 * the PuzzleLayoutModel type so callers need not know the concrete class.
 */
package com.telvivo.photolib.collage;

import com.telvivo.photolib.puzzle.PuzzleLayoutModel;
import com.telvivo.photolib.puzzle.layout.PuzzleLayout1;
import com.telvivo.photolib.puzzle.layout.PuzzleLayout2;
import com.telvivo.photolib.puzzle.layout.PuzzleLayout3;
import com.telvivo.photolib.puzzle.layout.PuzzleLayout4;
import com.telvivo.photolib.puzzle.layout.PuzzleLayout5;
import com.telvivo.photolib.puzzle.layout.PuzzleLayout6;
import com.telvivo.photolib.puzzle.layout.PuzzleLayout7;
import com.telvivo.photolib.puzzle.layout.PuzzleLayout8;
import com.telvivo.photolib.puzzle.layout.PuzzleLayout9;
import com.telvivo.photolib.puzzle.layout.PuzzleLayoutBase;

public final class PuzzleLayoutFactory {
    /**
     * Any number outside 1..9, including 0 or a negative value, falls back to the first layout
     * instead of failing; padNumber is passed through unchanged to whichever constructor is
     * chosen.
     */
    public static PuzzleLayoutModel createLayout(int layoutNumber,  int padNumber) {
        PuzzleLayoutBase p ;
        switch (layoutNumber) {
        case 1:
            p = new PuzzleLayout1(padNumber);
            break;
        case 2:
            p = new PuzzleLayout2(padNumber);
            break;
        case 3:
            p = new PuzzleLayout3(padNumber);
            break;
        case 4:
            p = new PuzzleLayout4(padNumber);
            break;
        case 5:
            p = new PuzzleLayout5(padNumber);
            break;
        case 6:
            p = new PuzzleLayout6(padNumber);
            break;
        case 7:
            p = new PuzzleLayout7(padNumber);
            break;
        case 8:
            p = new PuzzleLayout8(padNumber);
            break;
        case 9:
            p = new PuzzleLayout9(padNumber);
            break;
        default:
            p = new PuzzleLayout1(padNumber);
            break;
        }

        return p;
    }
}
