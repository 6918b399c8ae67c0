package com.torbeza.imj.lib.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Attach File Object
 */
class AttachFileSet {
	/**
	 * Set only by the name-and-content constructor or setContent; otherwise filled on first
	 * getContent() from file.
	 */
	private String filename=null;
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
	 * Reads the file lazily and caches it. If the file is missing, content stays null, null is
	 * returned, and the next call tries again.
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
		
		// One read call fills at most 1048576 bytes, and only the bytes it returns are encoded.
		buffer=new byte[1048576];
		try {
			fp=new FileInputStream(this.file);
			readLen=fp.read(buffer);
		}
		catch(IOException ioe){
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
		
		// read returns -1 for an empty file, so this encodes zero bytes instead of failing copyOf.
		if (readLen<0) readLen=0;
		//encode only the bytes actually read
		this.content=DirectMessageEncoder.encodeBase64(Arrays.copyOf(buffer, readLen), 76);
		buffer=null;		
	}
}
