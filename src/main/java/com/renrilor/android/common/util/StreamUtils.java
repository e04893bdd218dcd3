package com.renrilor.android.common.util;

import com.renrilor.android.common.cancel.Cancellable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
	private static final int DEFAULT_BUFFER_SIZE_BYTES = 8096;
	
	/**
	 * This method blocks until the contents of the stream has been entirely read. If provided streams are
	 * InputStream and OutputStream this operation is cancellable by closing the provided InputStream.
	 * 
	 * @param in the stream to read from
	 * @param out the stream to write to
	 * @throws IOException an exception indicating that there was an error
	 */
	public static void copyStreams( InputStream in, OutputStream out ) throws IOException {
		byte[] buffer = new byte[DEFAULT_BUFFER_SIZE_BYTES];
		int bytesRead;
		while ( (bytesRead = in.read(buffer)) != -1 ) {
			out.write(buffer, 0, bytesRead);
		}
		out.flush();
	}
	
	/**
	 * A convenience method to convert an InputStream to a byte[] without having to manually manage buffers,
	 * offsets, and counts.  The same rules that apply to copyStreams() apply here.
	 * @param in the stream to read from
	 * @return the stream as a byte array
	 * @throws IOException an exception indicating that there was an error
	 */
	public static byte[] toByteArray( InputStream in ) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copyStreams(in, out);
		byte[] ret = out.toByteArray();
		try {
			out.close();
		} catch ( IOException e ) {}
		return ret;
	}
	
	/**
	 * A convenience method to convert an InputStream to a String without having to manually manage buffers,
	 * offsets, and counts.  The same rules that apply to copyStreams() apply here.
	 * @param in the stream to read from
	 * @return the stream as a String
	 * @throws IOException an exception indicating that there was an error
	 */
	public static String toString( InputStream in ) throws IOException {
		return new String(toByteArray(in));
	}

	/**
	 * A class that allows streams to be copied while being notified of the progress every buffer read
	 * (<= {@value #DEFAULT_BUFFER_SIZE_BYTES} bytes) and allows the entire operation to be cancelled
	 * from another thread.
	 */
	public static class CancellableStreamCopier implements Cancellable {
		
		/** the stream that will be read from */
		private InputStream input;
		
		/** the stream that will be written to */
		private OutputStream output;
		
		/** a flag indicating whether or not the stream copying has been cancelled */
		private volatile boolean isCancelled = false;
		
		public CancellableStreamCopier( InputStream input, OutputStream out ) {
			if ( input == null || out == null ) {
				throw new IllegalArgumentException("InputStream and OutputStream must be provided and non-null");
			}
			this.input = input;
			this.output = out;
		}
		
		/**
		 * A method that copies bytes from the InputStream to the OutputStream. This method blocks until the
		 * operation is complete or until cancel() was called from another thread. If provided streams are
		 * InputStream and OutputStream this operation is cancellable by closing the provided InputStream.
		 * 
		 * This method reads and writes buffers of size #DEFAULT_BUFFER_SIZE_BYTES
		 * 
		 * @return true if the operation was complete, otherwise false
		 * @throws IOException an exception indicating that there was an error
		 */
		public boolean copyStreams() throws IOException {
			return this.copyStreams(DEFAULT_BUFFER_SIZE_BYTES, null);
		}
		
		/**
		 * A method that copies bytes from the InputStream to the OutputStream. This method blocks until the
		 * operation is complete or until cancel() was called from another thread. If provided streams are
		 * InputStream and OutputStream this operation is cancellable by closing the provided InputStream.
		 * 
		 * This method reads and writes buffers of size #DEFAULT_BUFFER_SIZE_BYTES and reports progress after
		 * every buffer has been read, additionally passing the ProgressCallback the number of bytes read since
		 * the last read and the total number of bytes read for the entire operation.
		 * 
		 * @param callback a ProgressCallback that receives progress notifications
		 * @return true if the operation was complete, otherwise false
		 * @throws IOException an exception indicating that there was an error
		 */
		public boolean copyStreams( ProgressCallback callback ) throws IOException {
			return this.copyStreams(DEFAULT_BUFFER_SIZE_BYTES, callback);
		}
		
		/**
		 * A method that copies bytes from the InputStream to the OutputStream. This method blocks until the
		 * operation is complete or until cancel() was called from another thread. If provided streams are
		 * InputStream and OutputStream this operation is cancellable by closing the provided InputStream.
		 * 
		 * @param bufferSizeBytes the buffer size to use for read operations
		 * @return true if the operation was complete, otherwise false
		 * @throws IOException an exception indicating that there was an error
		 */
		public boolean copyStreams( int bufferSizeBytes ) throws IOException {
			return this.copyStreams(bufferSizeBytes, null);
		}
		
		/**
		 * A method that copies bytes from the InputStream to the OutputStream. This method blocks until the
		 * operation is complete or until cancel() was called from another thread. If provided streams are
		 * InputStream and OutputStream this operation is cancellable by closing the provided InputStream.
		 * 
		 * This method reads and writes buffers of size bufferSizeBytes and reports progress after every buffer has
		 * been read, additionally passing the ProgressCallback the number of bytes read since the last read and
		 * the total number of bytes read for the entire operation. This information allows applications to
		 * create progress bars.
		 * 
		 * @param bufferSizeBytes the buffer size to use for read operations
		 * @param callback a ProgressCallback that receives progress notifications
		 * @return true if the operation was complete, otherwise false
		 * @throws IOException an exception indicating that there was an error
		 */
		public boolean copyStreams( int bufferSizeBytes, ProgressCallback callback ) throws IOException {
			byte[] buffer = new byte[bufferSizeBytes];
			int bytesRead;
			int byteCount = 0;
			while ( (bytesRead = input.read(buffer)) != -1 ) {
				if ( isCancelled ) {
					return false;
				}
				output.write(buffer, 0, bytesRead);
				byteCount += bytesRead;
				if ( callback != null ) {
					callback.onProgress(bytesRead, byteCount);
				}
			}
			return true;
		}
		
		/** Cancels the infinite blocking stream copy operation */
		public void cancel() {
			this.isCancelled = true;
		}
		
	}
	
	public static interface ProgressCallback {
		public void onProgress( int bytesReadThisBuffer, int totalByteCount );
	}

}
