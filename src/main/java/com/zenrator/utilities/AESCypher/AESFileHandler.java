/*
 * Encrypts plain-text credentials held in a fixed list of configuration files. GetInstance builds
 * the single handler on first use, and its constructor registers the file paths and the
 * CypherRules that name which XML element attributes and which property keys hold secrets.
 * UpdateSystem then walks the paths. Existing non-directory files whose path contains ".xml" are
 * parsed into a DOM and searched depth-first, and those containing ".conf" are loaded as
 * properties. Either kind is rewritten only when some value was cyphered, and values that
 * AESCryption.isBase64 accepts are left alone. cypherFile separately encrypts or decrypts a whole
 * file with a checksum.
 */
package com.zenrator.utilities.AESCypher;

import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.core.PumaProperties;
import com.zenrator.util.logging.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AESFileHandler implements CvsVersionInterface
{
	public static final CvsInfo VERSION = new CvsInfo("$Id: AESFileHandler.java 23861 2011-03-11 01:23:07Z jdoe $");
	@Override public CvsInfo version() { return VERSION; }
	public static String MODULE="AESFileHandler";
	@Override public String module(){ return MODULE; }

	/**
	 * Created by GetInstance on its first call and returned by every later call, so the file list
	 * and rules are built once.
	 */
	private static AESFileHandler aesFH_Instance = null;
	/**
	 * ENCRYPT and DECRYPT are the values for the state argument of cypherFile, where true selects
	 * encryption.
	 */
	public static final boolean ENCRYPT = true;
	public static final boolean DECRYPT = false;
	/**
	 * Relative paths resolve against the process working directory, and the suffix text in each
	 * path picks the XML or the properties handler.
	 */
	private HashSet<String> fileSet = null;
	private CypherRules cypherRules = null;

	/**
	 * CypherElement consults only Type1 and CypherProperties consults only Type4.
	 */
	public class CypherRules
	{
		protected class Pair
		{
			String key_att;
			String key;
		}
		protected class InnerPair extends Pair
		{
			String target_att;
		}

		protected HashMap<String, Set<String>> Type1 = new HashMap<>();
			//Xml - single - Element name & Target Attribute
		protected HashMap<String, Set<InnerPair>> Type2 = new HashMap<>();
			//Xml* - paired - Element name + key + key_att & Target Attribute
		protected HashMap<String, Set<Pair>> Type3 = new HashMap<>();
			//Xml - single to one - Element name + reference + ref_att and key
		protected Set<String> Type4=new HashSet<>();
			//Properties - property name strings

		protected void addXmlRule(String eName, String attribute)
		{
			// A null element name drops the rule. The set for a name is created on first use, and
			// a repeated attribute string is stored once.
			if( eName != null )
			{
				Set<String> s = Type1.get(eName);
				if( s == null ) { s=new HashSet<>(); Type1.put(eName, s); }
				s.add(attribute);
			}
		}

		protected void addXmlRule(String eName, InnerPair pairing)
		{
			if( eName != null )
			{
				Set<InnerPair> s = Type2.get(eName);
				if( s == null ) { s=new HashSet<>(); Type2.put(eName, s); }
				s.add(pairing);
			}
		}

		protected void addXmlRule(String eName, Pair pairing)
		{
			if( eName != null )
			{
				Set<Pair> s = Type3.get(eName);
				if( s == null ) { s=new HashSet<>(); Type3.put(eName, s); }
				s.add(pairing);
			}
		}

		protected void addTextRule(String key)
		{
			// Null keys are ignored, and repeated keys are stored once.
			if( key != null ) Type4.add(key);
		}
	}

	private AESFileHandler()
	{
		fileSet = new HashSet<>();
		cypherRules = new CypherRules();

		fileSet.add("manager.conf");
		fileSet.add("manager/database_cfg.xml");
		fileSet.add("manager/alertwhConfig.xml");
		fileSet.add("indepth.conf");

		cypherRules.addXmlRule("DatabaseManager", "username");
		cypherRules.addXmlRule("DatabaseManager", "password");
		cypherRules.addXmlRule("RepositoryConfiguration", "username");
		cypherRules.addXmlRule("RepositoryConfiguration", "password");

		cypherRules.addTextRule("ForensicUsername");
		cypherRules.addTextRule("ForensicPassword");
		cypherRules.addTextRule("FlowUsername");
		cypherRules.addTextRule("FlowPassword");
		cypherRules.addTextRule("PSQLAccount");
		cypherRules.addTextRule("PSQLPassword");
		cypherRules.addTextRule("VerticaAccount");
		cypherRules.addTextRule("VerticaPassword");
		cypherRules.addTextRule("InDepthMaintenPassword");
		cypherRules.addTextRule("InDepthManagerPassword");
	}

	/**
	 * success starts true and is ANDed with each file's result. The handler call comes before &&
	 * so that a failure on one file does not stop later files from being processed. Missing files
	 * and directories are skipped without counting as failures.
	 */
	public boolean UpdateSystem()
	{
		boolean success = true;
		if( fileSet != null )
		{
			for(String filepath : fileSet)
			{
				if( filepath != null )
				{
					File file = new File(filepath);
					if( file != null && file.exists() && !file.isDirectory() )
					{
						if( filepath.contains(".xml") ) success = CypherXml(file, cypherRules) && success;
						if( filepath.contains(".conf") ) success = CypherProp(file, cypherRules) && success;
					}
				}
			}
		}
		return success;
	}

	public static AESFileHandler GetInstance()
	{
		if( aesFH_Instance == null ) aesFH_Instance = new AESFileHandler();
		return aesFH_Instance;
	}

	/**
	 * Any exception while loading, cyphering or writing is logged, and the method returns false.
	 * An unchanged file is not rewritten but still counts as success.
	 */
	public static boolean CypherProp(File file, CypherRules rulez)
	{
		boolean success = false;

		try
		{
			PumaProperties props = new PumaProperties();
			props.load(OpenPropFile(file));
			boolean fileNeedsUpdating = CypherProperties(props, rulez, AESFileHandler.ENCRYPT);
			if( fileNeedsUpdating ) WritePropFile(props, file);
			success = true;
		}
		catch( Exception e )
		{ Log.err(VERSION, MODULE, AESFileHandler.class, "Encryption processing error on file " + file.getName() + ": ", e); }

		return success;
	}

	/**
	 * Returns null when file is null or cannot be opened; an open failure is also logged.
	 */
	private static InputStream OpenPropFile(File file)
	{
		InputStream is = null;
		try { if (file != null) { is = new FileInputStream(file); } }
		catch( Exception e )
		{ Log.err(VERSION, MODULE, AESFileHandler.class, "Open property file error on " + file.getName() + ": ", e); }

		return is;
	}

	/**
	 * Overwrites the file in place, with a header comment made of a fixed label and the current
	 * time in milliseconds.
	 */
	private static void WritePropFile(PumaProperties props, File file)
	{
		try{
			String data = "Examplesoft Properties " + System.currentTimeMillis();
			FileOutputStream fos = new FileOutputStream(file);
			props.store(fos, data);
			fos.close();
		}catch( Exception e ){}
	}

	/**
	 * Each Type4 key whose value is present and not accepted by isBase64 is handed to
	 * Tacle.setCypheredProperty. The return value is true if at least one key was handed over,
	 * which tells CypherProp to rewrite the file.
	 */
	private static boolean CypherProperties( PumaProperties props, CypherRules rulez, boolean state )
	{
		boolean propsNeedUpdating = false;

		if( props != null )
		{
			if( rulez != null )
			{
				if( rulez.Type4 != null )
				{
					for( String key : rulez.Type4 )
					{
						String value = props.getProperty(key);
						if( value != null )
						{
							if(!AESCryption.isBase64(value))
							{
								Tacle.setCypheredProperty(props, key, value);
								propsNeedUpdating = true;
							}
						}
					}
				}
			}
		}

		return propsNeedUpdating;
	}

	/**
	 * A file that cannot be read or parsed gives a null document and a result of false.
	 */
	public static boolean CypherXml(File file, CypherRules rulez)
	{
		boolean success = false;

		Document doc = OpenXmlFile(file);
		if( doc != null )
		{
			try {
				boolean fileNeedsUpdating = CypherDom(doc, rulez, ENCRYPT);
				if( fileNeedsUpdating ) WriteXmlFile(doc, file);
				success = true;
			} catch (Exception e) {}
		}

		return success;
	}

	/**
	 * Validation and namespace awareness are off, so element names are matched against the raw tag
	 * name, including any prefix. Any configuration or parse error yields null.
	 */
	private static Document OpenXmlFile(File file)
	{
		Document doc=null;
		DocumentBuilderFactory docf = DocumentBuilderFactory.newInstance();
		docf.setValidating(false);
		docf.setNamespaceAware(false);

		try
		{
			// external entities are not resolved
			docf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db = docf.newDocumentBuilder();
			doc = db.parse(file);
		}
		catch (Exception e) { }

		return doc;
	}

	/**
	 * Serialises with indentation into memory first and writes from the byte after the first
	 * newline. For output "A\nB", start becomes 2 and only "B" is written. If there is no newline,
	 * start stays 0 and everything is written.
	 */
	private static void WriteXmlFile(Document doc, File file)
	{
		FileOutputStream fos = null;
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(baos);
			transformer.transform(source, result);

			// skip the first line of the output
			byte[] ba = baos.toByteArray();
			int start = 0;
			int index = 0;
			for(index = 0; index < ba.length; index++)
			{
				if (ba[index] == '\n')
				{ start = index + 1; break; }
			}
			// The target is opened, and so truncated, only after the transform has succeeded, so a
			// transform failure leaves the file unchanged.
			fos = new FileOutputStream(file);
			fos.write(ba, start, ba.length - start);
		}catch(Exception e){}
		try {
			if(baos != null) { baos.close(); } if(fos != null) { fos.close(); }
		} catch(Exception e) {}
	}

	/**
	 * Starts from the document's own children, so the root element and everything under it is
	 * visited.
	 */
	private static boolean CypherDom(Document doc, CypherRules rulez, boolean state)
	{
		boolean fileNeedsUpdating = false;

		NodeList children = doc.getChildNodes();
		if( children != null )
		{
			fileNeedsUpdating = TraverseDom(children, rulez, state);
		}

		return fileNeedsUpdating;
	}

	/**
	 * Depth-first, parent before children. Text, comment and other non-element nodes fail the cast
	 * and are skipped. The recursive result is ORed after the call, so every element is visited
	 * even once a change has been found.
	 */
	private static boolean TraverseDom(NodeList nList, CypherRules rulez, boolean state)
	{
		boolean fileNeedsUpdating = false;
		int cc = nList.getLength();
		Element e;
		for( int index = 0; index < cc; index++ )
		{
			try{
				e = (Element)nList.item(index);
				fileNeedsUpdating = CypherElement(e, rulez, state) || fileNeedsUpdating;
				NodeList children = e.getChildNodes();
				if( children != null )
				{
					fileNeedsUpdating = TraverseDom(children, rulez, state) || fileNeedsUpdating;
				}
			}catch(ClassCastException cce){ /* non-element nodes are skipped */ }
		}

		return fileNeedsUpdating;
	}

	/**
	 * Compares the element's name with each Type1 key. For a match, each listed attribute is
	 * replaced by its encrypt64 result, but only when its value is non-empty and isBase64 rejects
	 * it. DOM getAttribute returns an empty string for an absent attribute, so the length test
	 * skips absent attributes.
	 */
	private static boolean CypherElement(Element e, CypherRules rulez, boolean state)
	{
		boolean fileNeedsUpdating=false;

		if( rulez != null )
		{
			for(String eName: rulez.Type1.keySet())
			{
				String name = e.getNodeName();
				if(eName.equals(name))
				{
					Set<String> set = rulez.Type1.get(eName);
					for(String attribute : set)
					{
						String value = e.getAttribute(attribute);
						if(value!=null)
						{
							if(value.length()>0)
							{
								if(!AESCryption.isBase64(value))
								{
									value = AESCryption.encrypt64(value);
									// A trailing "==" becomes a backslash before each equals sign,
									// so "abc==" is stored as "abc\=\=". A single trailing "=" is
									// left as is.
									if( value.endsWith("==") ) value = value.substring(0, value.length()-2) + "\\=\\=";
									// Only set if encrypted!
									e.setAttribute(attribute, value);
									fileNeedsUpdating = true;
								}
							}
						}
					}
				}
			}
		}

		return fileNeedsUpdating;
	}

	/**
	 * Utility routine to encrypt/decrypt a file.
	 */
	public static void cypherFile(File inFile, File outFile, boolean state) {
		// Does nothing when either file is null. The whole input, sized by the file length cast to
		// int, is processed into memory and then written to outFile in one call. Any exception is
		// logged.
		if((inFile!=null)&&(outFile!=null)) {
			try {
				FileInputStream fin=new FileInputStream(inFile);
				FileOutputStream fout=new FileOutputStream(outFile);
				ByteArrayOutputStream baos=new ByteArrayOutputStream();
				if((AESFileHandler.ENCRYPT==state))
					AESCryption.encryptStreamWithChecksum(fin,baos,(int)inFile.length());
				else
					AESCryption.decryptStreamWithChecksum(fin,baos,(int)inFile.length());
				fout.write(baos.toByteArray());
				fin.close();
				baos.close();
				fout.close();
			} catch(Exception e) {
				Log.err(VERSION, MODULE, AESFileHandler.class, "AES File Decoding failed: ", e);
			}
		}
	}
}
