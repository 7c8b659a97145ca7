/*
 * Parses vCard text from a stream into a ContactInfoExt, or copies the text into a string
 * unchanged. vcardToContactInfo first rejoins physical lines that end in a quoted-printable soft
 * break into one logical line. For each logical line starting with FN, TEL, EMAIL or ADR it takes
 * the text between the first and second colon, decodes it where needed and stores it; all other
 * lines are ignored.
 */
package com.mitaria.util.contacts;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.codec.net.QuotedPrintableCodec;

public class VCardProvider {
			
	/**
	 * One codec is shared by all calls.
	 */
	private static final QuotedPrintableCodec mCodec = new QuotedPrintableCodec();

	private static final String FIELD_FN = "FN";
	private static final String FIELD_TEL = "TEL"; 
	private static final String FIELD_EMAIL = "EMAIL";
	private static final String FIELD_ADR = "ADR";
	private static final String FIELD_SEP_TWOPOINTS = ":";
	private static final String FIELD_SEP_SEMICOLON = ";";
	
	public static ContactInfoExt vcardToContactInfo(InputStream is) throws Exception {
		ContactInfoExt ci = new ContactInfoExt();
		BufferedReader reader = null;
		
		try {
			reader = new BufferedReader(new InputStreamReader(is));
			String line = null;
			
			while (true) {
				String tmpLine = reader.readLine();
			     if (tmpLine == null) 
			    	 break;
			        
			     	// Append lines if line ends by '=' sign
					if(line == null) {
						// A trailing '=' is a soft line break: it is dropped and the next physical
						// line is appended, so "FN:A=" followed by "B" becomes "FN:AB".
						if (tmpLine.endsWith("=")) {
							line = tmpLine.substring(0, tmpLine.length()-1);
							continue;
						} else
							line = tmpLine;
					} else {
						if (tmpLine.endsWith("=")) {
							tmpLine = tmpLine.substring(0, tmpLine.length()-1);
							line += tmpLine;
							continue;
						} else 
							line += tmpLine;
					}
			        
					// FN: Full name
					if(line.startsWith(FIELD_FN)) {
						
						String vals[] = line.split(FIELD_SEP_TWOPOINTS, -1);
						// The quoted-printable bytes are decoded and then read as UTF-8.
						String fn = new String(mCodec.decode(vals[1].getBytes()), "UTF-8");
						
						ci.setDisplayName(fn);
					
					// TEL	
					} else if(line.startsWith(FIELD_TEL)) {
						// TEL values are not decoded; hyphens are removed, so "555-1234" becomes
						// "5551234".
						String tel = line.split(FIELD_SEP_TWOPOINTS, -1)[1];
						
						tel = tel.replace("-", "");
						ci.addPhoneNumber(tel);
					
					// EMAIL	
					} else if(line.startsWith(FIELD_EMAIL)) {
						
						String vals[] = line.split(FIELD_SEP_TWOPOINTS, -1);
						String email = new String(mCodec.decode(vals[1].getBytes()), "UTF-8");
						
						ci.addEmail(email);
					
					// ADR	
					} else if(line.startsWith(FIELD_ADR)) {
						
						String vals[] 		= line.split(FIELD_SEP_TWOPOINTS, -1);
						// Each non-empty component becomes its own line after a trailing '=' is
						// stripped and the rest is decoded; empty components from ";;" are
						// skipped.
						String addressField[] 	= vals[1].split(FIELD_SEP_SEMICOLON);
						
						String address = "";
						
						for(int i = 0; i < addressField.length; i++) 
							if(addressField[i].length() > 0) {
								String adr;
								if (addressField[i].endsWith("="))
									adr = addressField[i].substring(0, addressField[i].length()-1);
								else
									adr = addressField[i];
								
								adr = new String(mCodec.decode(adr.getBytes()), "UTF-8");
								
								address += adr + '\n';
								
							}
						
						// Removes the newline left after the last component.
						address = address.trim();
						
						ci.addAddress(address);
					}
					// Clearing line makes the next physical line start a new logical line.
					line = null;
			}
		} finally {
			
			if (reader != null) {
				reader.close();
			}
		}
		
		return ci;
	}
	
	
	/**
	 * Copies the stream line by line, ending every line with '\n' whatever terminator it had.
	 */
	public static String vcardToString(InputStream is) throws Exception {
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = null;
		
		try {
			reader = new BufferedReader(new InputStreamReader(is));
			String line;
			
			while ((line = reader.readLine()) != null) {
				sb.append(line).append('\n');
			}
		} finally {
			
			if (reader != null) {
				reader.close();
			}
		}
		
		return sb.toString();
	}
	

}
