package droid.beautycam.beautyselfielivecamera.utility;

import android.graphics.Path;

import androidx.core.graphics.PathParser;

import java.text.ParseException;

/**
 * Turns a frame's SVG path data ("M0,0 L100,0 ...") into a Path. androidx.core's PathParser does
 * the parsing; data it rejects comes back as a ParseException.
 */
public class BeautySvgPathParser {

    public Path parsePath(String pathData) throws ParseException {
        try {
            return PathParser.createPathFromPathData(pathData);
        } catch (RuntimeException e) {
            throw new ParseException(pathData, 0);
        }
    }
}
