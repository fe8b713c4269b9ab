/*
 * Wraps another request body and reports upload progress. writeTo routes the delegate's bytes
 * through a CountingSink, which adds up each chunk and calls the Listener with the running total
 * and the total length. Content type and length come from the delegate.
 */
package com.jaltetor.commonlib.okhttplib.request;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class CountingRequestBody extends  RequestBody {

    protected RequestBody delegate;
    protected Listener listener;

    protected CountingSink countingSink;

    public CountingRequestBody(RequestBody delegate, Listener listener){
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public long contentLength() {
        // -1 means unknown and is also returned when the delegate's length throws; listeners then
        // receive -1 as contentLength.
        long length = -1L;
        try {
            length = delegate.contentLength();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return length;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {

        // A fresh sink is made on every call, so bytesWritten restarts at zero if the body is
        // written again, for example on a retry.
        countingSink = new CountingSink(sink);
        BufferedSink bufferedSink = Okio.buffer(countingSink);
        delegate.writeTo(bufferedSink);
        // Flushing pushes the bytes still held in the buffer through the counting sink; without it
        // the last chunk would be neither written nor reported.
        bufferedSink.flush();

    }

    protected final class CountingSink extends ForwardingSink {
        private long bytesWritten = 0;

        public CountingSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            bytesWritten += byteCount;

            // Called on the writing thread after every chunk, and contentLength() is asked again
            // each time.
            listener.onRequestProgress(bytesWritten, contentLength());
        }
    }

    public static interface Listener {
        void onRequestProgress(long bytesWritten, long contentLength);
    }
}
