package com.belbeno.spring.mvc.resource;

import java.io.IOException;
import java.io.InputStream;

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
        // The compressed bytes are read as they are; the gzip content encoding tells the client
        // to decompress them.
        return super.getInputStream();
    }

    @Override
    public long contentLength() throws IOException {
        // The length of the compressed file, which is what is sent
        return super.contentLength();
    }

    @Override
    public String getContentEncoding() {
        return "gzip";
    }
}
