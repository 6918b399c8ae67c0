package com.torbeza.imj.lib.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Attach File Object
 */
class AttachFileSet {
	private String filename=null;
	/**
	 * Set only by the name-and-content constructor or setContent; otherwise filled on first
	 * getContent() from file.
	 */
	private String content=null; //BASE64 Encoded Content
	private File file=null;
	
	/**
	 * 생성자
	 * @param filename Attach File name
	 * @param content Base64 EncodingString
	 */
	public AttachFileSet(String filename, String content) {
		this.filename=filename;
		this.content=content;
	}
	
	/**
	 * 생성자
	 * @param filename Attach File name
	 * @param file Attach File
	 */
	public AttachFileSet(String filename, File file) {
		this.filename=filename;
		this.file=file;
	}
	
	public String getFilename() {		
		return this.filename;
	}
	
	/**
	 * Reads the file lazily and caches it. If the file is missing or cannot be read, content stays
	 * null, null is returned, and the next call tries again.
	 */
	public String getContent() {
		if (this.content==null){
			this.readFile();
		}
		return this.content;
	}
	
	public void setFilename(String filename) {
		this.filename=filename;
	}
	
	public void setContent(String content) {
		this.content=content;
	}
	
	/*
	 * 로컬 파일을 읽어서 Base64 형식으로 인코딩한다.
	 */
	private void readFile() {
		byte[] buffer=null;
		FileInputStream fp=null;
		int readLen=0;
		if (this.file==null) return;
		if (!this.file.exists()) return;
		
		// Reads until the buffer of the file's length is full or the file ends, and only the bytes
		// read are encoded.
		buffer=new byte[(int)this.file.length()];
		try {
			int n=0;
			fp=new FileInputStream(this.file);
			while (readLen<buffer.length && (n=fp.read(buffer, readLen, buffer.length-readLen))>0) readLen+=n;
		}
		catch(IOException ioe){
			return; //content stays null
		}
		finally{
			if (fp!=null) {
				try {
					fp.close();
				}
				catch(IOException e){
				}
				fp=null;
			}
		}
		
		//encode only the bytes actually read
		this.content=DirectMessageEncoder.encodeBase64(Arrays.copyOf(buffer, readLen), 76);
		buffer=null;		
	}
}
