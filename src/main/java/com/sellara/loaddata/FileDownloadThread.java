/*
 * Downloads one byte range of a URL on its own thread into the same offset of a local file, using
 * an HTTP Range header. Callers poll isFinished and getDownloadSize.
 */
package com.sellara.loaddata;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloadThread extends Thread{
	private static final int BUFFER_SIZE=1024;
  	private URL url;
  	private File file;
  	private int startPosition=0;
  	private int endPosition=0;
  	private int curPosition=0;
  	private boolean finished=false;
  	private int downloadSize=0;

  	public FileDownloadThread(URL url,File file,int startPosition,int endPosition){
		this.url=url;
		this.file=file;
		this.startPosition=startPosition;
		this.curPosition=startPosition;
		this.endPosition=endPosition;
	}
	
	@Override
	public void run(){
		BufferedInputStream bis=null;
		RandomAccessFile fos=null;
		byte[] buf=new byte[BUFFER_SIZE];
		URLConnection con=null;
		try{
			con = url.openConnection();
			con.setAllowUserInteraction(true);
			// Range bounds are inclusive, so startPosition 0 and endPosition 1023 request 1024
			// bytes.
			con.setRequestProperty("Range", "bytes=" + startPosition + "-" +endPosition);
			fos=new RandomAccessFile(file,"rw");
			fos.seek(startPosition);
			bis=new BufferedInputStream(con.getInputStream());
			// Reads continue until curPosition passes endPosition or the stream ends.
			while(curPosition <= endPosition){
				int len = bis.read(buf, 0, BUFFER_SIZE);
				if(len==-1){
					break;
				}
				fos.write(buf, 0, len);
				curPosition = curPosition + len;
				// On the read that crosses endPosition, only the part up to it is counted: with
				// endPosition 1023 and a 24-byte read taking curPosition from 1000 to 1024, it
				// adds 24 - 1 + 1 = 24.
				if(curPosition > endPosition){
					downloadSize += len - (curPosition - endPosition) + 1;
				}else{
					downloadSize += len;
				}
			}
			finished = true;
			bis.close();
			fos.close();
		}catch(IOException e){
			// finished is set on an I/O error too, so isFinished alone does not tell success from
			// failure; getDownloadSize shows how far the download got.
			finished = true;
			return;
		}
	}

  public boolean isFinished()
  {
    	return finished;
  	}

  	public int getDownloadSize()
  	{
  		return downloadSize;
  	}
	
}
