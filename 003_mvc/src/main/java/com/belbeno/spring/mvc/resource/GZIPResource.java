package com.belbeno.spring.mvc.resource;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.web.servlet.resource.EncodedResource;

/**
 * A custom static resource backed by the ".gz" file next to the original resource
 */
public final class GZIPResource extends FileSystemResource implements EncodedResource {

    public GZIPResource(Resource original) throws IOException {
        // Points at the sibling file, e.g. "app.js" becomes "app.js.gz"; the original must resolve
        // to a file.
        super(original.createRelative(original.getFilename() + ".gz").getFile());
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // Reading decompresses, so callers get the plain bytes while the file stays compressed.
        return new GZIPInputStream(super.getInputStream());
    }

    @Override
    public long contentLength() throws IOException {
        // Length of the decompressed content is unknown
        return -1;
    }

    @Override
    public String getContentEncoding() {
        return "gzip";
    }
}
