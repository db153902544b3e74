/*
 * Uploads a note's media files one at a time and then submits the note, resuming after an
 * interruption from a stored file position. execute either reloads the note's draft file records
 * or builds them from the note's voice, video or image fields, recording each file's size so
 * ProgressReporter can map one upload's percent onto overall progress. After each finished file,
 * the next start position is stored through NoteStore.updateExt. Upload results are kept on the
 * draft records, and saveAttachments gathers them into the note's attachments before
 * NoteSubmitRequest runs. Afterwards local voice and video files are moved into caches or deleted,
 * the drafts are removed, and 101 is reported.
 */
package com.brinotro.xdd.yuan.api;

import com.brinotro.xdd.yuan.cache.AudioFileCache;
import com.brinotro.xdd.yuan.cache.ImageCache;
import com.brinotro.xdd.yuan.cache.VideoCache;
import com.brinotro.xdd.yuan.data.CommentDao;
import com.brinotro.xdd.yuan.data.NoteDraftFileStore;
import com.brinotro.xdd.yuan.data.NoteStore;
import com.brinotro.xdd.yuan.entity.Comment;
import com.brinotro.xdd.yuan.entity.Note;
import com.brinotro.xdd.yuan.entity.NoteDraftFile;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.BackgroundTask;
import com.brinotro.xdd.yuan.util.FileUtil;
import com.brinotro.xdd.yuan.util.ImageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NoteUploadTask extends BackgroundTask {
	
	private Note note;
	private int startIndex;				// 已经上传的起始位置
	private List<NoteDraftFile> pendingFiles;	// 本地满足上传条件的文件列表
	private List<NoteDraftFile> remainingFiles;	// 本地仍旧需要上传的文件列表
	/**
	 * Keys are fileIndex as decimal text; the building branch, computeSizes, ProgressReporter and
	 * the resume sum must all use the same string form or lookups miss.
	 */
	private Map<String, Long> fileSizes = new HashMap<String, Long>();	// 文件索引、文件大小
	/**
	 * Sum of all pending file lengths, used as the denominator of every overall percent.
	 */
	private long totalBytes;		// 总发送字节数

	/**
	 * Bytes of files already finished; each new ProgressReporter copies it as its base.
	 */
	private long uploadedBytes;		// 已发送字节数

	public NoteUploadTask(Note note) {
		this.note = note;
		startIndex = 0;
		// 从上次中断的地方继续上传
		if (this.note.upFileIndex != null) {
			// upFileIndex holds, as decimal text, how many files an earlier run finished;
			// non-numeric text throws NumberFormatException here.
			startIndex = Integer.parseInt(this.note.upFileIndex);
		}
	}
	
	/**
	 * 计算文件大小
	 */
	private void computeSizes() {
		// A null or empty list leaves earlier sizes untouched; File.length gives 0 for a missing
		// file, so such a file adds nothing to totalBytes.
		if (pendingFiles != null && pendingFiles.size() > 0) {
			fileSizes.clear();
			totalBytes = 0;
			for (NoteDraftFile upfile : pendingFiles) {
				File f = new File(upfile.filePath);
				final long len = f.length();
				fileSizes.put(String.valueOf(upfile.fileIndex), len);
				totalBytes += len;
			}
		}
	}
	
	/**
	 * Maps one file's percent to overall percent, e.g. baseBytes 300, fileSize 200, totalBytes
	 * 1000 and progress 50 give 400 bytes, reported as 40. Reports within 100 ms of the last one
	 * are dropped, and it must be built right before its file uploads because it copies
	 * uploadedBytes then.
	 */
	private final class ProgressReporter implements ApiRequest.ProgressListener {
		private long baseBytes;		// 当前已上传的字节数
		private long fileSize;		// 文件大小
		private long lastReportTime = 0;

		public ProgressReporter(String key) {
			this.fileSize = fileSizes.get(key);
			this.baseBytes = uploadedBytes;
		}
		
		@Override
		public final void onProgress(int progress) {
			final long time = System.currentTimeMillis();
			if (time - lastReportTime > 100) {
				final long currBytes = baseBytes + (progress * fileSize / 100);
				final int allProgress = (int) (currBytes * 100 / totalBytes);	//总进度
				reportProgress(allProgress);
				lastReportTime = time;
			}
		}
	}

	@Override
	public final void execute() throws Exception {
		reportProgress(0);
		
		NoteSubmitRequest req = null;
		try {
			// Types 1 and 18 carry no files and are submitted directly; the return also skips the
			// file cleanup and draft deletion further down.
			if (note.noteType == 1  ||
					note.noteType == 18) {
				req = NoteSubmitRequest.fromNote(note);
				req.execute();
				reportProgress(100);
				return;
			}

			/* **********************************************
			 * 第一步准备要发送的信息
			 *********************************************** */
			// 首先按照草稿箱内的文件进行上传
			pendingFiles = NoteDraftFileStore.findByNoteId(note.id);
			// 由保存到数据库中的草稿数据还原
			if (pendingFiles != null && pendingFiles.size() > 0) {
				// Stored drafts are reused with any upResult from an earlier run, so the note's
				// media fields are not read again.
				computeSizes();
			} else {
				// 重新创建草稿箱并把文件保存到草稿箱中
				pendingFiles = new ArrayList<NoteDraftFile>();
				fileSizes.clear();
				totalBytes = 0;
				// 先语音，再视频或图片
				int index = 0;
				
				/* **********************************************
				 * 音频
				 *********************************************** */
				// 语音可能和其他类型同时存在
				if (note.voicePath != null && note.voicePath.length() > 0) {
					NoteDraftFile upfile = new NoteDraftFile();
					upfile.noteId = note.id;
					// Voice takes index 0 and bumps the counter, so voice plus three images gives
					// indices 0, 1, 2, 3.
					upfile.fileType = 97;
					upfile.fileIndex = index++;
					upfile.filePath = note.voicePath;
					upfile.len = note.len;
					NoteDraftFileStore.saveOrUpdate(upfile);
					pendingFiles.add(upfile);
					File f = new File(note.voicePath);
					final long len = f.length();
					fileSizes.put(Integer.toString(upfile.fileIndex), len);
					totalBytes += len;
				}
				
				/* **********************************************
				 * 视频
				 *********************************************** */
				if (note.noteType == 10) {
					// A video note needs exactly one entry in images, whose url is the video path;
					// no increment is needed since nothing follows it.
					if (note.images == null || note.images.size() != 1)
						throw new AppException(20004, "Multiple videos");
					NoteDraftFile upfile = new NoteDraftFile();
					upfile.noteId = note.id;
					upfile.fileType = 118;
					upfile.fileIndex = index;
					upfile.filePath = note.images.get(0).url;
					upfile.picWidth = note.images.get(0).picWidth;
					upfile.picHeight = note.images.get(0).picHeight;
					NoteDraftFileStore.saveOrUpdate(upfile);
					pendingFiles.add(upfile);
					File f = new File(upfile.filePath);
					final long len = f.length();
					fileSizes.put(Integer.toString(upfile.fileIndex), len);
					totalBytes += len;
				}
				
				/* **********************************************
				 * 图文
				 *********************************************** */
				else if (note.images != null) {
					if (note.images.size() <= 0 || note.images.size() > 9) {
						// Throws for more than nine images, or for a type-2 note with none; other
						// types with an empty list simply add no files.
						if (note.noteType == 2 && note.images.size() == 0 || note.images.size() > 9) {
							throw new AppException(20004, "No image file. or More than 10 files.");
						}
					}
					for (ImageUtils.ImageInfo2 img: note.images) {
						NoteDraftFile upfile = new NoteDraftFile();
						upfile.noteId = note.id;
						upfile.fileType = 105;
						upfile.fileIndex = index++;
						upfile.filePath = img.url;
						upfile.picWidth = img.picWidth;
						upfile.picHeight = img.picHeight;
						NoteDraftFileStore.saveOrUpdate(upfile);
						pendingFiles.add(upfile);
						File f = new File(upfile.filePath);
						final long len = f.length();
						fileSizes.put(Integer.toString(upfile.fileIndex), len);
						totalBytes += len;
					}
				}
			}
			/* **********************************************
			 * 第二步，根据已上传的进度做摘要计算
			 *********************************************** */
			if (startIndex == 0 || startIndex >= pendingFiles.size()) {
				remainingFiles = pendingFiles;
				uploadedBytes = 0;
			} else {
				remainingFiles = new ArrayList<NoteDraftFile>();
				for (int i = 0; i < startIndex; i++) {
					uploadedBytes += fileSizes.get(String.valueOf(pendingFiles.get(i).fileIndex));
				}
				for (int i = startIndex; i < pendingFiles.size(); i++) {
					NoteDraftFile df = pendingFiles.get(i);
					remainingFiles.add(df);
				}
				reportProgress((int) (uploadedBytes * 100 / totalBytes));
			}
			
			for (NoteDraftFile noteDraftFile : remainingFiles) {
				// Cancellation is checked between files, so the stored start position always
				// points just past the last finished file.
				checkCancelled();
				
				FileUploader up = null;
				// A FileNotFoundException from the FileUploader constructor skips the file without
				// advancing startIndex or uploadedBytes. Voice passes its duration len and no size
				// limit; images are capped at 500 KB and other files at 5 MB.
				try {
					if (noteDraftFile.fileType == 97) {
						up = new FileUploader(noteDraftFile.fileType,
								noteDraftFile.filePath,noteDraftFile.len,0,new ProgressReporter(Integer.toString(noteDraftFile.fileIndex)),0);
					} else {
						long maxbytes = 0;
						if (noteDraftFile.fileType == 105) {
							maxbytes = 500*1024;
						} else {
							maxbytes = 5*1024*1024;
						}
						up = new FileUploader(noteDraftFile.fileType,
								noteDraftFile.filePath, noteDraftFile.picWidth, noteDraftFile.picHeight,new ProgressReporter(Integer.toString(noteDraftFile.fileIndex)),maxbytes);
					}
				} catch (FileNotFoundException e) {
					// 缺失的文件忽略掉
					continue;
				}
				
				try {
					up.execute();
				} catch (AppException e) {
					// Code 409 is taken as already uploaded; like a missing file, it stores no
					// result and does not advance startIndex.
					if (e.getErrorCode() != 409) {
						throw e;
					}
					// 重复上传，跳过该文件
					continue;
				}
				
				// 保存文件信息，发布note的时候需要
				JSONObject json = up.getUploadData();
				if (json != null) {
					// Persisting the result lets a resumed run still find it in saveAttachments.
					noteDraftFile.upResult = json.toString();
					NoteDraftFileStore.saveOrUpdate(noteDraftFile);
				}

				uploadedBytes += fileSizes.get(Integer.toString(noteDraftFile.fileIndex)); 
				// Stored per file so a later task for this note resumes after it via upFileIndex.
				startIndex++;	// 下次开始的索引
				// 把索引存到DB中
				NoteStore.updateExt(note.id, startIndex);
			}
			
			/* **********************************************
			 * 第三步，提交到服务器
			 *********************************************** */
			checkCancelled();
			
			// save description of attached files;
			saveAttachments();

			// Runs after saveAttachments so fromNote sees the updated note.attachments.
			req = NoteSubmitRequest.fromNote(note);
			req.execute();
			reportProgress(100);
		} catch (final Exception fe) {
			throw fe;
		} catch (final OutOfMemoryError oom) {
			// Only OutOfMemoryError is wrapped, as AppException 70000; every Exception propagates
			// unchanged.
			throw new AppException(70000, oom);
		}
		
		VideoCache videoCache = VideoCache.getInstance();
		AudioFileCache audioCache = AudioFileCache.getInstance();
		String publishedId = req.getPublishedId();
		// The published note is looked up locally by the id from the submit request; when it is
		// null, voice and video files are deleted instead of cached.
		final Note recvresp = NoteStore.findById(publishedId);
		
		try {				
			for (NoteDraftFile attachedFile : pendingFiles) {
				switch (attachedFile.fileType) {
				case 97:
					String id = null;
					// The audio cache key is the published note's text, or if that is empty the
					// first stored comment's text; with neither, the file is deleted.
					if (recvresp != null) {
						if (recvresp.text.length() <= 0) {
							List<Comment> comments = CommentDao.getComments(publishedId);
							if (comments.size() > 0) {
								Comment firstComment = comments.get(0);
								if (firstComment != null) {
									id = firstComment.text;
								}
							}
						} else {
							id = recvresp.text;
						}
					}
					if (id != null) {
						String destPath = audioCache.getFilePath(id);
						File srcfile = new File(attachedFile.filePath);
						// When the rename fails the source is deleted anyway.
						if (!srcfile.renameTo(new File(destPath))) {
							srcfile.delete();
						}
					} else {
						try {
							FileUtil.deleteFile(attachedFile.filePath);
						} catch (SecurityException se) {
							// 删除失败时忽略
						}
					}
					break;
				case 118:
					if (recvresp != null && recvresp.images != null && recvresp.images.size() > 0) {
						// The video is moved to a cache path derived from the published note's
						// first image url.
						String destPath = videoCache.getFilePath(recvresp.images.get(0).url);
						File srcfile = new File(attachedFile.filePath);
						if (!srcfile.renameTo(new File(destPath))) {
							try {
								FileUtil.deleteFile(attachedFile.filePath);
							} catch (SecurityException se) {
								// 删除失败时忽略
							}
						}
					} else {
						try {
							FileUtil.deleteFile(attachedFile.filePath);
						} catch (SecurityException se) {
							// 删除失败时忽略
						}
					}
					break;
				case 105:
					// Image files are deleted only when their path lies inside the ImageCache temp
					// directory.
					if (attachedFile.filePath.contains(ImageCache.getTempDir())) {
						try {
							FileUtil.deleteFile(attachedFile.filePath);
						} catch (SecurityException se) {
							// 删除失败时忽略
						}
					}
					break;
				default:
					break;
				}
			}
		} catch (SecurityException se) {
			// 删除文件失败时忽略
		}

		NoteDraftFileStore.deleteByNoteId(note.id);
		reportProgress(101);
	}

	/**
	 * Builds a JSON array of every stored upResult in pendingFiles order, skipping files without
	 * one and any that fail to parse; with no results it stores "[]" on the note and through
	 * NoteStore.updateEmotion.
	 */
	private void saveAttachments() {

		JSONArray jsonpics = new JSONArray();
		for (NoteDraftFile attachedFile : pendingFiles) {
			if (attachedFile.upResult == null) {
				continue;
			}
			try {
				JSONObject j = new JSONObject(attachedFile.upResult);
				jsonpics.put(j);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		String json = jsonpics.toString();
		note.attachments = json;
		NoteStore.updateEmotion(note.id, note.attachments);
	}
}
