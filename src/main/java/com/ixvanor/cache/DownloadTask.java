/*
 * Represents one download of a url to a file and moves it through status codes as HttpResponse
 * callbacks arrive. A task is built from a stored TaskRecord or from a url, file and priority.
 * Priority 1 means resume: it asks for bytes from the current length of a partial side file and
 * appends to it. onResponse with code 200 streams the body into the side file, which is renamed
 * onto the target once its length matches the known total. setStatus passes changes to the manager
 * and to the optional ProgressListener.
 */
package com.ixvanor.cache;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Map;

public class DownloadTask implements ResponseListener {
	
	private ProgressListener progressListener;
	private BufferedInputStream bufferedStream;
	private Object userData;
	private HttpResponse response;
	private DownloadManager manager;
	private File file;
	private long totalBytes;
	private long downloadedBytes;
	// 0 idle, 1 requested, 2 downloading, 4 finished, 5 failed or interrupted
	private int status;
	private String mimeType;
	private String tag;
	private String fileName;
	private String url;
	private long createdAt;
	private int retries;
	private int priority;
	
	/**
	 * Rebuilds a stored task without calling initRequest, so no listener or range header is set
	 * until restart. The manager is looked up while DownloadManager's constructor is still
	 * running.
	 */
	DownloadTask(Context context, TaskRecord record) {
		this.retries = 3;
		
		final Url url = new Url(record.url);
		this.response = new HttpRequest(context, url);
		this.manager = DownloadManager.getInstance();
		
		this.url = record.url;
		this.file = new File(record.path);
		this.downloadedBytes = record.downloaded;
		this.totalBytes = record.totalSize;
		this.status = record.status;
		this.mimeType = record.mimeType;
		this.tag = record.tag;
		this.priority = record.priority;
		this.fileName = record.fileName;
		this.createdAt = record.timestamp;
	}
	
	/**
	 * Needs DownloadManager.getInstance(Context) to have run first, since it reads the manager's
	 * context. totalBytes starts at -1, meaning unknown.
	 */
	public DownloadTask(String url, File file, int priority) {
		this.retries = 3;
		this.file = file;
		this.url = url;
		this.response = new HttpRequest(DownloadManager.getInstance().context, new Url(url));
		this.totalBytes = -1L;
		this.status = 0;
		this.priority = priority;
		this.createdAt = System.currentTimeMillis();
		this.initRequest();
	}
	
	private void writeStream(InputStream in) {
		RandomAccessFile out = null;
		int n = 0;
		
		try {
			// The side file's path is the target path plus a suffix from ResourceLoader, and
			// missing parent directories are created first.
			final File f = new File(this.file.getAbsolutePath() + ResourceLoader.getString(81));
			final File parent = f.getParentFile();
			if (!parent.exists()) {
				parent.mkdirs();
			}
			
			out = new RandomAccessFile(f, LabelCodec.charString(114) + LabelCodec.charString(119));
			byte[] buf = new byte[4096];
			
			// Resume path: a fixed response header must equal an expected value. Otherwise the
			// task drops to priority 0 and fails, and the thrown exception reaches the catch,
			// whose onFail call changes nothing because status is already 5.
			if (this.priority == 1) {
				Map<String, String> headers = this.response.getResponseHeaders();
				if (!ResourceLoader.getString(220).equalsIgnoreCase(headers.get(ResourceLoader.getString(221)))) {
					this.priority = 0;
					onFail(null);
					throw new RuntimeException(ResourceLoader.getString(59));
				}
				
				final String contentRange = headers.get(ResourceLoader.getString(222));
				if (contentRange != null) {
					// The start offset is read after skipping six characters of the range header,
					// up to the separator. It must equal the side file's length so the new bytes
					// follow the kept ones, and writing then continues from the end. Without this
					// branch, writing starts at offset 0.
					final long pos = Long.parseLong(contentRange.substring(6).split(ResourceLoader.getString(82))[0]);
					if (pos != out.length()) {
						throw new RuntimeException(ResourceLoader.getString(58));
					}
					out.seek(out.length());
				}
			}
			
			// Stops early if status leaves 2. In that case n stays above -1, the task is not
			// marked finished and the partial file is kept for a later resume.
			while (this.status == 2 && (n = in.read(buf, 0, buf.length)) != -1) {
				out.write(buf, 0, n);
				this.downloadedBytes += n;
				if (this.progressListener != null) {
					this.progressListener.onProgress(this, n);
				}
			}
			if (n != -1) {
				return;
			}
			
			// Renames onto the target when the side file's length equals the expected total or the
			// total is unknown (-1). Example: 2000 bytes kept from before, a total of 5000 and
			// 3000 bytes read now give a length of 5000, so status becomes 4. A shorter length
			// deletes the side file and sets 5.
			if (f.length() == this.totalBytes || this.totalBytes == -1L) {
				f.renameTo(this.file);
				this.setStatus(4);
				return;
			}
			
			f.delete();
			this.setStatus(5);
		} catch (Exception e) {
			e.printStackTrace();
			onFail(e);
		} finally {
			// The finally block runs on every exit, including the early return for a stopped loop,
			// so the input, the file and the response are all closed.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if (this.response != null) {
				this.response.close();
			}
		}
	}
	
	/**
	 * The exception is not used; only status 5 is set, and setStatus ignores it when the status is
	 * already 5.
	 */
	private void onFail(Exception e) {
		setStatus(5);
	}
	
	/**
	 * Registers this task for response callbacks and sets the range request header. Example:
	 * priority 1 with a 2000-byte side file sets downloadedBytes to 2000 and the header to the
	 * ResourceLoader prefix plus "2000-".
	 */
	private void initRequest() {
		this.response.setListener(this);
		
		if (this.priority == 1) {
			// Resume from the length of the partial file
			final long start = this.getFileLength();
			this.downloadedBytes = start;
			final String range = ResourceLoader.getString(79) + start + "-";
			this.response.getRequestHeaders().set(ResourceLoader.getString(219), range);
		} else {
			this.downloadedBytes = 0;
			this.response.getRequestHeaders().set(ResourceLoader.getString(219), ResourceLoader.getString(80));
		}
		this.manager = DownloadManager.getInstance();
	}
	
	/**
	 * Builds a fresh request for the same url and sets its headers. setStatus(1) runs before
	 * resetTask, so the stored row already shows 1 when the response is handed to the tracker.
	 */
	private void restart() {
		this.response = new HttpRequest(DownloadManager.getInstance().context, new Url(this.url));
		this.setRequestHeaders();
		this.initRequest();
		this.setStatus(1);
		this.manager.resetTask(this);
	}
	
	/**
	 * initRequest, which restart calls right after this, sets the same range header and
	 * downloadedBytes again.
	 */
	private void setRequestHeaders() {
		if (this.response != null) {
			this.response.getRequestHeaders().set(ResourceLoader.getString(223), ResourceLoader.getString(307));
			this.response.getRequestHeaders().set(ResourceLoader.getString(224), ResourceLoader.getString(225));
			this.response.getRequestHeaders().set(ResourceLoader.getString(226), LabelCodec.charsetName);
			if (this.priority == 1) {
				final long length = this.getFileLength();
				this.downloadedBytes = length;
				final String str = ResourceLoader.getString(79) + length + "-";
				this.response.getRequestHeaders().set(ResourceLoader.getString(219), str);
			} else {
				this.response.getRequestHeaders().set(ResourceLoader.getString(219), ResourceLoader.getString(80));
				this.downloadedBytes = 0;
			}
			this.response.getRequestHeaders().set(ResourceLoader.getString(227), ResourceLoader.getString(305));
			this.response.getRequestHeaders().set(ResourceLoader.getString(228), ResourceLoader.getString(229));
		}
	}

	
	public String getFileName() {
		return this.fileName;
	}
	
	/**
	 * An equal value does nothing. Reaching 4 while the manager is paused, or 5 while it is
	 * stopped, calls start instead of storing, which sets 0 and removes the task. In that case the
	 * listener hears 0 first and the original value after it.
	 */
	public void setStatus(int status) {
		if (status != this.status) {
			this.status = status;
			if ((status == 4 && manager.isPaused()) || (status == 5 && manager.isStopped())) {
				this.start();
			} else {
				this.manager.updateTask(this);
			}
			if (this.progressListener != null) {
				this.progressListener.onStatusChanged(this, status);
			}
		}
	}
	
	public void setProgressListener(ProgressListener progressListener) {
		this.progressListener = progressListener;
	}
	
	@Override
	public void onResponse(HttpResponse res, int code) {
		// Callbacks are acted on only in status 1 or 2. Codes -4 and -3 take the status the
		// response reports, -2 is ignored, 200 starts streaming, and any other code closes the
		// response.
		switch (this.status) {
		case 1:
		case 2:
			switch (code) {
			case -4:
			case -3:
				this.setStatus(res.getFailureStatus());
				return;
			case -2:
				return;
			case 200:
				this.setStatus(2);
				final InputStream in = res.getInputStream();
				this.bufferedStream = new BufferedInputStream(in, 4096);
				// Clearing the total first makes getTotalBytes read it from the new response
				// headers instead of a stored value. writeStream then runs on the callback's
				// thread until the body ends or the status leaves 2.
				this.totalBytes = -1L;
				this.totalBytes = this.getTotalBytes();
				this.writeStream(this.bufferedStream);
				return;
			default:
				res.close();
				return;
			}
		}
	}
	
	public void setUserData(Object userData) {
		this.userData = userData;
	}
	
	public void setTag(String tag) {
		this.tag = tag;
	}
	
	public HttpResponse getResponse() {
		return this.response;
	}
	
	public File getFile() {
		return this.file;
	}
	
	public long getCreatedAt() {
		return this.createdAt;
	}
	
	/**
	 * Acts only when the target file is missing and the status is 0. With no equal task listed, it
	 * starts from zero bytes, and setStatus(1) runs before addTask, so updateTask skips the
	 * unlisted task and addTask's insert stores status 1. With an equal task listed, this one is
	 * re-added only if it has a file and either it isn't tracked or the listed task is 4 or 5.
	 */
	public void resume() {
		if (this.fileExists()) {
			this.setStatus(4);
		} else {
			switch (this.status) {
			case 0:
				DownloadTask existing = this.manager.findTask(this);
				if (existing == null) {
					this.downloadedBytes = 0;
					this.setStatus(1);
					this.manager.addTask(this);
				} else if (!this.manager.isTracked(this) || existing.status == 4 || existing.status == 5) {
					if (this.file != null) {
						this.setStatus(1);
						this.manager.addTask(this);
					}
				}
				break;
			}
		}
	}

	@Override
	public boolean equals(Object obj) {
		// Url and file decide equality. A task lacking either never equals anything, itself
		// included, so list contains and remove skip it.
		if (obj instanceof DownloadTask) {
			final DownloadTask task = (DownloadTask) obj;
			final String url = this.getUrl();
			return url != null && 
					this.file != null && 
					url.equals(task.getUrl()) && 
					this.file.equals(task.getFile());
		}
		return false;
	}
	
	/**
	 * An existing target file counts as done; otherwise only status 3 or 5 is restarted.
	 */
	public void retryDownload() {
		if (this.fileExists()) {
			this.setStatus(4);
		} else {
			switch (this.status) {
			case 3:
			case 5:
				this.restart();
				break;
			}
		}
	}
	
	/**
	 * Resets the status to 0 and drops the task from the manager, which deletes its stored row and
	 * closes its response if it was listed.
	 */
	public void start() {
		this.setStatus(0);
		this.manager.removeTaskIfPresent(this);
	}
	
	public int getStatus() {
		return this.status;
	}
	
	public long getTotalBytes() {
		if (this.response == null) {
			return this.totalBytes;
		}
		// Reads the total from a range header only while it is unknown and the response code is
		// 200; after that the stored value is returned.
		if (this.totalBytes == -1L && this.response.getResponseCode() == 200) {
			final Map<String, String> headers = this.response.getResponseHeaders();
			if (headers != null) {
				final String contentRange = headers.get(ResourceLoader.getString(222));
				if (contentRange != null) {
					// Takes the text after the last "/". Example: ".../5000" gives 5000, and "*", an
					// unknown total, gives -1. Other non-numeric text throws NumberFormatException.
					final String total = contentRange.substring(contentRange.lastIndexOf("/") + 1).trim();
					this.totalBytes = "*".equals(total) ? -1L : Long.parseLong(total);
				}
			}
		}
		
		return this.totalBytes;
	}
	
	public long getDownloadedBytes() {
		return this.downloadedBytes;
	}
	
	public String getMimeType() {
		// Fills the type from a response header once the code is 200, then keeps it.
		if (this.mimeType == null && this.response.getResponseCode() == 200) {
			final Map<String, String> headers = this.response.getResponseHeaders();
			if (headers != null) {
				this.mimeType = headers.get(ResourceLoader.getString(243));
			}
		}
		
		return this.mimeType;
	}
	
	public String getTag() {
		return this.tag;
	}
	
	public int getPriority() {
		return this.priority;
	}
	
	public String getUrl() {
		return this.url;
	}
	
	public Object getUserData() {
		return this.userData;
	}
	
	/**
	 * Returns the length of the partial side file, or 0 when it is missing or not a regular file;
	 * a resume starts from this length.
	 */
	public long getFileLength() {
		long flen = 0L;
		final File file = new File(this.file.getAbsoluteFile() + ResourceLoader.getString(81));
		if (file.exists() && file.isFile()) {
			flen = file.length();
		}
		
		return flen;
	}
	
	/**
	 * A task without a file reports false.
	 */
	public boolean fileExists() {
		return this.file != null ? this.file.exists() : false;
	}
}
