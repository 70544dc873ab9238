/*
 * Lets Glide turn a model into a FileResource that wraps the same File, ignoring the requested
 * width, height and options.
 */
package filedecoder;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;

import java.io.File;
import java.io.IOException;

import com.bumptech.glide.load.engine.Resource;

public class FileResourceDecoder implements ResourceDecoder {

    @Override public Resource decode(Object model, int w, int h, Options options) throws IOException {
        // The untyped overrides cast the model to File, so a model that is not a File throws
        // ClassCastException here.
        return decode((File) model, w, h, options);
    }

    @Override public boolean handles(Object model, Options options) throws IOException {
        return handles((File) model, options);
    }


    public Resource decode(File model, int w, int h, Options options) {
        return new FileResource(model);
    }


    public boolean handles(File model, Options options) {
        return true;
    }
}
