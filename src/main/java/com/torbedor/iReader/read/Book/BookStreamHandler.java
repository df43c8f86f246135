/*
 * Answers local HTTP requests for a book resource: the path comes from the url's path query
 * parameter, the resource is opened through the book's layoutCore, and it is copied to the output
 * in 10240-byte chunks. A negative from sends the whole resource; otherwise only the byte range
 * from from to end is sent. The opened stream is stored in the book's resStream, so each request
 * replaces the previous one.
 */
package com.torbedor.iReader.read.Book;

import android.net.Uri;

import com.torbedor.net.httpserver.HttpResponseUtil;
import com.torbedor.net.httpserver.IHttpStream;

import java.io.IOException;
import java.io.OutputStream;

class BookStreamHandler implements IHttpStream {

    final BaseBook book;

    BookStreamHandler(BaseBook book) {
        this.book = book;
    }

    @Override
    public boolean writeResource(OutputStream stream, String url, int from, int end) throws IOException {
        Uri uri = Uri.parse(url);
        String resPath = uri.getQueryParameter("path");
        if (resPath == null || resPath.equals("")) {
            HttpResponseUtil.writeResponse(stream, url);
            return false;
        }

        String mimeType = HttpResponseUtil.getMimeType(resPath);
        byte[] buf = new byte[10240];

        book.resStream = book.layoutCore.createResStream(resPath);
        int availbleSize = book.resStream.available();
        if (from < 0) {
            HttpResponseUtil.writeHeader(stream, book.resStream.available(), mimeType);
            while (true) {
                int count = book.resStream.read(buf);
                if (count > 0) {
                    stream.write(buf, 0, count);
                } else {
                    break;
                }
            }
            stream.flush();
            stream.close();
        } else {
            book.resStream.skip(from);
            // end is clamped to the size read before skipping; for example a 5000-byte resource
            // with from 1000 and end 9000 sends 4000 bytes. The read loop stops early if the
            // stream ends.
            if (end > availbleSize) {
                end = availbleSize;
            }

            int contentLen = end - from;
            int publishLen = end - from;
            int freeSize = publishLen;
            HttpResponseUtil.writeRangeHeader(stream, contentLen, mimeType, from, end, book.resStream.available());

            while (freeSize > 0) {
                int count = book.resStream.read(buf, 0, Math.min(buf.length, freeSize));
                if (count <= 0) {
                    break;
                }
                stream.write(buf, 0, count);
                freeSize -= count;
            }

            stream.flush();
            stream.close();
        }
        return false;
    }

    @Override
    public boolean supportsRange() {
        return true;
    }

    @Override
    public boolean isBookOpened() {
        return book.layoutCore.isBookOpened();
    }
}
