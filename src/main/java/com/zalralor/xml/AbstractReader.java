package com.zalralor.xml;

import android.content.Context;
import android.util.Xml;

import com.zalralor.helpers.HttpClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.xml.sax.SAXException;

public abstract class AbstractReader {
	
	private File file;
	private InputStream is;
	
	private String url;
	private Context context; 

	private URL DTDPath = getClass().getResource("plist.dtd");

	
	/**Default constructor**/
	public AbstractReader() {
		
	}
	

	/**Constructor that takes file as a param**/
	public AbstractReader(File _file) {
		// Only stores the file; the stream is opened by setFile, parse(File) or parse().
		file = _file;
	}
	
	public void setFile(File file) throws FileNotFoundException {
		this.file = file;
		is = new FileInputStream(file);
	}

	public File getFile() {
		return file;
	}
	
	public void setUrl(String url) throws IOException {		
		this.url = url;
		// Uses the context field, which only parse(String, Context) sets.
		HttpClient client = HttpClient.getInstance(context);
		is = client.makeHttpGetRequestGetInputStream(url);
	}
	
	public void setInputStream(InputStream is) {
		this.is = is;
	}
	
	/**
	 * This begins parsing the xml document.
	 * Parse errors are passed on to the caller after the stream is closed.
	 * 
	 * @throws IOException if the input stream cannot be read or closed.
	 */
	public PlistProperties parse() throws PlistReaderException, IOException, SAXException {
		// Reads the stream from the last setFile, setUrl or setInputStream call (or opens the
		// constructor's file) and closes it, so each stream parses only once.
		if (is == null && file != null) {
			is = new FileInputStream(file);
		}
		PlistProperties props = new PlistProperties();

		ReaderXMLHandler handler = new ReaderXMLHandler(props);
		
		// The stream is closed whether or not parsing succeeds; any failure reaches the caller.
		try { 
			Xml.parse(is, Xml.Encoding.UTF_8, handler);
		} finally {
			is.close();
		}
		return props;
	}
	
	/**
	 * This begins parsing the xml document.
	 * 
	 * @param file To be read and parsed.
	 * @throws IOException if any IO errors occur.
	 */
	public PlistProperties parse(File file) throws PlistReaderException, IOException, SAXException {
		setFile(file);
		return parse();
	}
	

	/**
	 * This begins parsing the xml document.
	 * 
	 */
	public PlistProperties parse(String url, Context c) throws PlistReaderException, IOException, SAXException {
		// Context must be assigned before setUrl, which passes it to HttpClient.getInstance.
		context = c;
		setUrl(url);
		return parse();
	}
	
	/**
	 * This begins parsing the xml document.
	 * 
	 * @param is The InputStream to be parsed.
	 * @throws IOException if any IO errors occur.
	 */
	public PlistProperties parse(InputStream is) throws PlistReaderException, IOException, SAXException {
		setInputStream(is);
		return parse();
	}

}
