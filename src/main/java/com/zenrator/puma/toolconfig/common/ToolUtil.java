/*
 * Converts tool configuration between two XML shapes: a stored ToolSettings document of Alias
 * elements with Settings attributes, and the runtime XML a tool reads, which is either a V2
 * ReaderConfiguration or a V3 ToolProfileConfig. getRuntimeConfig resolves each Alias against the
 * default or template files that an IToolFileIndex returns for its toolId, and Settings values
 * override the defaults. getToolSettings parses runtime XML back into Alias elements, filtered by
 * the index's field ids. processFileField rewrites file-type values to paths built by getAuxFile,
 * and mergeV2RuntimeConfig applies the same merge to a Udl object instead of XML. The other static
 * helpers serialize DOM nodes, delete directory trees, checksum files, pack version strings into
 * ints and pace IO retries.
 */
package com.zenrator.puma.toolconfig.common;

import com.zenrator.puma.alerts.InternalWarning;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.logging.Log;
import com.zenrator.util.udl.Udl;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map.Entry;
import java.util.StringTokenizer;
import java.util.zip.Adler32;
import java.util.zip.Checksum;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Holds only static members: tag, attribute and value names for the V2, V3 and ToolSettings
 * formats, plus the conversion and file helpers that use them.
 */
public class ToolUtil {
	/**
	 * Passed as the first argument of every Log call in this class.
	 */
	public static final CvsInfo VERSION = new CvsInfo("$Id: ToolUtil.java 23861 2011-03-11 01:23:07Z jdoe $");
	
	public static final String FILE_EXTENSION_XML = ".xml";
	/**
	 * A relative folder, so getAuxFile paths resolve against the process working directory.
	 */
	public static final String TOOLS_RUNTIME_FOLDER = "tools";
	
	/**
	 * Root element of the stored settings document built by getToolSettings and
	 * createToolSettingsString; each child Alias carries name, toolId, type and version attributes
	 * and one Settings element whose attributes are the field values.
	 */
	public static final String TAG_TOOL_SETTINGS = "ToolSettings";
	public static final String TAG_ALIAS = "Alias";
	public static final String TAG_SETTINGS = "Settings";
	public static final String TAG_ROOT = "ToolTreeIndex";
	public static final String TAG_CATEGORY = "Category";
	public static final String TAG_TOOL = "Tool";
	public static final String TAG_FULL_DESCRIPTION = "FullDescription";
	public static final String TAG_FIELDS = "Fields";
	public static final String TAG_DEFAULTS = "Defaults";
	public static final String TAG_FILES = "Files";
	public static final String TAG_FILE = "File";
	public static final String TAG_FIELD = "Field";
	
	public static final String ATTRIB_MODIFIED = "modified";
	public static final String ATTRIB_NAME = "name";
	public static final String ATTRIB_OLD_NAME = "oldName";
	public static final String ATTRIB_TOOLID = "toolId";
	public static final String ATTRIB_TYPE = "type";
	public static final String ATTRIB_VERSION = "version";
	public static final String ATTRIB_PATH = "path";
	public static final String ATTRIB_TIMESTAMP = "timestamp";
	public static final String ATTRIB_DESCRIPTION = "description";
	public static final String ATTRIB_UID = "uid";
	public static final String ATTRIB_DEFAULT_ALIAS = "defaultAlias";
	public static final String ATTRIB_RESTRICTIONS = "restrictions";
	public static final String ATTRIB_ID = "id";
	public static final String ATTRIB_LABEL_TEXT = "labelText";
	public static final String ATTRIB_VISIBLE = "visible";
	public static final String ATTRIB_ENABLED = "enabled";
	public static final String ATTRIB_MAX_VALUE = "maxValue";
	public static final String ATTRIB_MIN_VALUE = "minValue";
	public static final String ATTRIB_PREFERRED_ORDER = "preferredOrder";
	public static final String ATTRIB_GUI_VERSION = "guiVersion";
	public static final String ATTRIB_FORMAT_RULE = "formatRule";
	public static final String ATTRIB_SELECT_ITEMS = "selectItems";
	public static final String ATTRIB_SELECT_VALUES = "selectValues";
	public static final String ATTRIB_CAPTION = "caption";
	public static final String ATTRIB_ACTION = "action";
	public static final String ATTRIB_STATE = "state";
	public static final String ATTRIB_CHECKSUM="checksum";
	public static final String ATTRIB_FILE_LOCATION = "fileLocation";
	public static final String ATTRIB_FILE_ENCRYPT_FLAG = "encrypt";
	public static final String ATTRIB_FILE_SEND_BLANK_IF_NOT_DEFINED = "sendBlankIfNotDefined";
	
	
	/**
	 * Alias type values; getRuntimeConfig parses the type with Integer.parseInt, so only "2" and
	 * "3" produce runtime XML there.
	 */
	public static final String ATTRIB_VALUE_3 = "3";
	public static final String ATTRIB_VALUE_2 = "2";
	public static final String ATTRIB_VALUE_MANAGER_ONLY = "managerOnly";
	public static final String ATTRIB_VALUE_AGENT_ONLY = "agentOnly";
	public static final String ATTRIB_VALUE_NONE = "none";
	public static final String ATTRIB_VALUE_STRING = "string";
	public static final String ATTRIB_VALUE_SELECT = "select";
	public static final String ATTRIB_VALUE_FILE = "file";
	public static final String ATTRIB_VALUE_PASSWORD = "password";
	public static final String ATTRIB_VALUE_COMMAND = "command";
	public static final String ATTRIB_VALUE_TRUE="true";
	public static final String ATTRIB_VALUE_FALSE="false";
	public static final String ATTRIB_VALUE_BOOLEAN = "boolean";
	public static final String ATTRIB_VALUE_INTEGER = "integer";
	public static final String ATTRIB_VALUE_AES = "AES";
	
	
	/**
	 * Prefix marking a field value whose remainder is base64 data; it is stripped before the value
	 * is written.
	 */
	public static final String FILE_BASE64_DELIMETER_TOKEN = "@@BASE64_TOKEN@@";
	/**
	 * Added in front of file field values by processFileFields; processFileField strips it again
	 * from values that end with FILE_LEGACY_PATCH_POSTFIX.
	 */
	public static final String FILE_UPLOAD_PREFIX = "File Uploaded: ";
	public static final String FILE_LEGACY_PATCH_POSTFIX = "@@LEGACY_PATCH@@";
	
	/**
	 * Names for the V2 format, in which defaults are DefaultReaderConfiguration elements whose
	 * attributes are the field values, and the merged runtime result is one ReaderConfiguration
	 * element.
	 */
	public static final String V2_DIR = "verified";
	public static final String V2_TAG_TOOL_DEFAULT = "DefaultReaderConfiguration";
	public static final String V2_TAG_TOOL_RUNTIME = "ReaderConfiguration";
	
    // Parsing of a V2 default file stops when this tag is reached
    //
	public static final String V2_TAG_FAST_TOOLID = "FastToolId";
	
	public static final String V2_TAG_STRING = "string";
	public static final String V2_TAG_INTEGER = "integer";
	public static final String V2_TAG_PASSWORD = "password";
	public static final String V2_TAG_FILE = "file";
	public static final String V2_TAG_UPLOAD = "upload";
	public static final String V2_TAG_SELECT = "select";
	public static final String V2_TAG_BOOLEAN = "boolean";
	
	public static final String V2_ATTRIB_TOOLID = "toolId";
	public static final String V2_ATTRIB_CATEGORY = "toolType";
	public static final String V2_ATTRIB_READER_NAME = "readerName";
	public static final String V2_ATTRIB_DESCRIPTION = "description";
	public static final String V2_ATTRIB_NODE = "node";
	public static final String V2_ATTRIB_TOOL_TIP_TEXT = "toolTipText";
	public static final String V2_ATTRIB_LABEL_TEXT = "labelText";
	public static final String V2_ATTRIB_VISIBLE = "visible";
	public static final String V2_ATTRIB_ENABLED = "enabled";
	public static final String V2_ATTRIB_MAX_VALUE = "maxValue";
	public static final String V2_ATTRIB_MIN_VALUE = "minValue";
	public static final String V2_ATTRIB_ATTRIBUTE_NAME = "attributeName";
	public static final String V2_ATTRIB_PREFERRED_ORDER = "preferredOrder";
	public static final String V2_ATTRIB_GUI_VERSION = "guiVersion";
	public static final String V2_ATTRIB_FORMAT_RULE = "formatRule";
	public static final String V2_ATTRIB_SELECT_ITEMS = "selectItems";
	public static final String V2_ATTRIB_STATE_VARS = "stateVars";
	public static final String V2_ATTRIB_LOG_TYPE = "logType";
	
	public static final Object V2_ATTRIB_VALUE_MANAGER = "manager";
	public static final Object V2_ATTRIB_VALUE_SPOP = "spop";
	
	/**
	 * Names for the V3 format; the directory names are matched as substrings of file paths to tell
	 * a tool's template file from its default binding file.
	 */
	public static final String V3_DIR = "toolsettings";
	public static final String V3_DIR_TOOL_TEMPLATE = "tooltemplate";
	public static final String V3_DIR_DEFAULT_BINDING = "defaultbinding";
	public static final String V3_DIR_UI_LAYOUT = "uilayout";
	public static final String V3_TAG_ENCRYPT = "encrypt";
	public static final String V3_TAG_SEND_BLANK = "sendBlankIfNotDefined";
	public static final String V3_TAG_DEFAULT_VALUE_BINDING = "DefaultValueBinding";
	public static final String V3_TAG_TOOL_SETTING_TEMPLATE = "ToolSettingTemplate";
	public static final String V3_TAG_TOOL_SETTING_CONFIG = "ToolSettingConfig";
	public static final String V3_TAG_ITEM_SELECT_BINDING = "ItemSelectBinding";
	public static final String V3_TAG_TOOL_PROFILE_CONFIG = "ToolProfileConfig";
	public static final String V3_TAG_ALIAS_VALUE_BINDING = "AliasValueBinding";
	public static final String V3_TAG_UI_LAYOUT_TEMPLATE = "UILayoutTemplate";
	public static final String V3_TAG_SELECT_BINDING = "SelectBinding";
	public static final String V3_TAG_METHOD_PARAMS = "MethodParams";
	public static final String V3_TAG_VALUE_BINDING = "ValueBinding";
	public static final String V3_TAG_FILE_UPLOAD = "fileupload";
	public static final String V3_TAG_ACTION_LIST = "ActionList";
    public static final String V3_TAG_CMD_BUTTON = "cmdButton";
	public static final String V3_TAG_TOOL_LIST = "ToolList";
	public static final String V3_TAG_SESSION = "Session";
	public static final String V3_TAG_DISPLAY = "Display";
	public static final String V3_TAG_TOOLTIP = "tooltip";
	public static final String V3_TAG_CAPTION = "caption";
	public static final String V3_TAG_SELECT = "select";
	public static final String V3_TAG_SECRET = "secret";
	public static final String V3_TAG_ACTION = "action";
	public static final String V3_TAG_VALUE = "value";
	public static final String V3_TAG_LABEL = "label";
	public static final String V3_TAG_PARAM = "Param";
	public static final String V3_TAG_INPUT = "input";
	public static final String V3_TAG_TOOL = "Tool";
	public static final String V3_TAG_ITEM = "item";
	public static final String V3_TAG_SELECT1 = "select1";
	
	public static final String V3_ATTRIB_TOOLID = "toolId";
	public static final String V3_ATTRIB_JAR = "jar";
	public static final String V3_ATTRIB_PACKAGE = "package";
	public static final String V3_ATTRIB_NAME = "name";
	public static final String V3_ATTRIB_ALIAS = "alias";
	public static final String V3_ATTRIB_TOOL_TEMPLATE = "tooltemplate";
	public static final String V3_ATTRIB_RUNNING = "running";
	public static final String V3_ATTRIB_TOOL_REF = "toolref";
	public static final String V3_ATTRIB_UI_TEMPLATE = "uitemplate";
	public static final String V3_ATTRIB_TYPE = "type";
	public static final String V3_ATTRIB_UI_REF = "uiref";
	public static final String V3_ATTRIB_SELECTED = "selected";
	public static final String V3_ATTRIB_INTER_BLOC = "interblock";
	public static final String V3_ATTRIB_REF = "ref";
	public static final String V3_ATTRIB_PARAM_ID = "paramId";
	public static final String V3_ATTRIB_VALUE = "value";
	public static final String V3_ATTRIB_CLOSE_TIMEOUT = "closeTimeout";
	public static final String V3_ATTRIB_UI_TYPE = "uitype";
	public static final String V3_ATTRIB_UI_NAME = "uiname";
    public static final String V3_ATTRIB_CMD = "cmd";
    public static final String V3_ATTRIB_LOCATION = "location";
    public static final String V3_ATTRIB_DEFAULT_ALIAS = "defaultAlias";
    
	public static final String V3_ATTRIB_VALUE_TRUE="true";
	public static final String V3_ATTRIB_VALUE_FALSE="false";
	
	public static final String TAG_TOOL_CONFIGURATION = "ToolConfiguration";
	public static final String TAG_TOOL_CONFIG = "Config";
	
	public static final String NON_ALIAS_CONTROL = "@@NON_ALIAS_CONTROL@@";
	
	/**
	 * One factory shared by every getNewBuilder call; it neither validates nor tracks namespaces,
	 * so tags are matched by their raw names.
	 */
	private static DocumentBuilderFactory _factory = DocumentBuilderFactory.newInstance();
	static {
		_factory.setValidating(false);
		_factory.setNamespaceAware(false);
		// Do not resolve external entities or DTDs
		try {
			// If the parser rejects one of these feature names, setFeature throws, later features
			// in this block are not set, the failure is logged, and the factory is used anyway.
			_factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			_factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			_factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			Log.err(VERSION,ToolUtil.class,e);
		}
	}	
	
	/**
	 * Creates a fresh builder from the shared factory on each call; returns null, after logging,
	 * if the factory cannot create one.
	 */
	public static DocumentBuilder getNewBuilder() {
		DocumentBuilder retVal = null;
		try {
			retVal = _factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			Log.err(VERSION,ToolUtil.class,e);
		}
		return retVal;
	}
	
	/**
	 * Parses the XML with getBytes(), which uses the platform default charset, then delegates to
	 * the Document overload. Any failure is logged and yields null rather than a partial map,
	 * including UnknownToolIdException for an alias whose toolId is not indexed.
	 */
	public static HashMap<Integer, List<String>> getRuntimeConfig(String xmlConfig, IToolFileIndex fileIndex) {
		HashMap<Integer, List<String>> retVal = null;
		try {
			Document d = getNewBuilder().parse(new ByteArrayInputStream(xmlConfig.getBytes()));
			retVal = getRuntimeConfig(d, fileIndex);
		} catch (Exception e) {
			Log.err(VERSION,ToolUtil.class,e);
		}
		return retVal;
	}

    /**
     * Groups the runtime XML of every Alias element, in document order, by its numeric type, so
     * key 2 holds V2 strings and key 3 holds V3 strings. A non-numeric type throws
     * NumberFormatException from the Integer constructor. An alias whose conversion yields null
     * still adds a null entry to its list, and the first unknown toolId aborts the whole call.
     */
    public static HashMap<Integer, List<String>> getRuntimeConfig(Document d, IToolFileIndex fileIndex) throws UnknownToolIdException {
		HashMap<Integer,List<String>> retVal = new HashMap<Integer, List<String>>();
		NodeList aliasList = d.getElementsByTagName(TAG_ALIAS);
		int configCount = aliasList.getLength();
		for (int i=0;i<configCount;i++) {
			Element aliasE = (Element) aliasList.item(i);
			String type = aliasE.getAttribute(ATTRIB_TYPE);
			Integer key = new Integer(type);
			List<String> configList = retVal.get(key);
			if (configList == null) {
				configList = new LinkedList<String>();
				retVal.put(key, configList);
			}
			String xml = getRuntimeConfig(aliasE,fileIndex);
			configList.add(xml);
		}
		return retVal;
	}
	
	/**
	 * Builds the runtime XML for one Alias: Settings attribute values take precedence over the
	 * tool's defaults, file fields are rewritten by processFileField, and the result is
	 * serialized. Returns null when the type is neither 2 nor 3, when the V3 template or defaults
	 * file is not found, or when conversion throws. Exceptions raised before the type switch, such
	 * as UnknownToolIdException or a non-numeric type, reach the caller.
	 */
	public static String getRuntimeConfig(Element aliasE, IToolFileIndex fileIndex) throws UnknownToolIdException {
		String retVal = null;
		
		String alias = aliasE.getAttribute(ToolUtil.ATTRIB_NAME);
		String type = aliasE.getAttribute(ToolUtil.ATTRIB_TYPE);
		String toolId = aliasE.getAttribute(ToolUtil.ATTRIB_TOOLID);
		
		//Copy the name value pairs for this tool into a hashmap
		HashMap<String,String> nameValuePairs = new HashMap<String,String>();
		// Only the first Settings element under the alias is read; its attribute names are field
		// ids, and its values override the defaults read below.
		Element settingsE = (Element) aliasE.getElementsByTagName(TAG_SETTINGS).item(0);
		NamedNodeMap valueMap = settingsE.getAttributes();
		int valueCount = valueMap.getLength();
		for (int j=0;j<valueCount;j++) {
			Attr a = (Attr) valueMap.item(j);
			String name = a.getName();
			String value = a.getValue();
			nameValuePairs.put(name,value);
		}
		
		//Check to see if the toolId is even valid. If not, throw an exception.
		File[] files = fileIndex.getFiles(toolId);
		// The index must list at least one file for the toolId; otherwise the failure is logged,
		// and an InternalWarning built from the alias and toolId travels inside the exception.
		if (files == null || files.length == 0) {
			Log.err(VERSION,ToolUtil.class,new Object[]{"getRuntimeConfig failed for toolid=",toolId," alias=",alias," because the toolId does not exist in the tool index."});
			InternalWarning alert = new InternalWarning(alias);
			alert.setExtraneousInfo("ToolID=" + toolId);
			
		    throw new UnknownToolIdException(alert);
		}

		DocumentBuilder builder = ToolUtil.getNewBuilder();
		Document runtimeDoc = builder.newDocument();

		// Dispatches on the alias type; any value other than 2 or 3 falls through with retVal
		// still null.
		switch (Integer.parseInt(type)) {
		case 2:
			// Declared outside the try so the finally block can close the stream even when reading
			// fails.
			FileInputStream fis = null;
			try {
				Element runtimeE = runtimeDoc.createElement(V2_TAG_TOOL_RUNTIME);
				runtimeDoc.appendChild(runtimeE);

				// Only the first indexed file is read for V2; the StAX reader streams it with
				// external entities disabled instead of building a DOM.
				fis = new FileInputStream(files[0]);
				XMLInputFactory inputFactory = XMLInputFactory.newInstance();
				inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
				XMLStreamReader r = inputFactory.createXMLStreamReader(fis);
				boolean stopParsing = false;
				// Scans start tags until the document ends or a FastToolId tag appears; a
				// DefaultReaderConfiguration after that tag is never considered.
				while (!stopParsing && r.hasNext()) {
					if (r.next() == XMLStreamReader.START_ELEMENT) {
						String tag = r.getLocalName();
						if (tag.equals(ToolUtil.V2_TAG_TOOL_DEFAULT)) {
							String id = r.getAttributeValue(null,ToolUtil.V2_ATTRIB_TOOLID);
							// Every attribute of the matching defaults element is copied, and a
							// Settings value of the same name takes its place. A Settings
							// attribute absent from the defaults element is not written. If
							// several matching defaults elements come before FastToolId, later
							// ones overwrite earlier values on the same runtime element.
							if (toolId.equals(id)) {
								// Note: the version is ignored at this level.
								int c = r.getAttributeCount();
								for (int i=0;i<c;i++) {
									String name = r.getAttributeLocalName(i);
									String value = nameValuePairs.get(name);
									if (value == null) {
										value = r.getAttributeValue(i);
									}
									value = processFileField(fileIndex, toolId, alias, name, value);

									// Example: a value "@@BASE64_TOKEN@@abc" for field f is
									// written as f="abc" together with f_type="byte[]".
									if (value.startsWith(ToolUtil.FILE_BASE64_DELIMETER_TOKEN)) {
										value = value.substring(ToolUtil.FILE_BASE64_DELIMETER_TOKEN.length());
										runtimeE.setAttribute(name+"_type", "byte[]");
									}
									runtimeE.setAttribute(name, value);
								}
								//Always write the alias as the readerName attribute
								runtimeE.setAttribute(ToolUtil.V2_ATTRIB_READER_NAME, alias);
							}
						} else if (tag.equals(ToolUtil.V2_TAG_FAST_TOOLID)) {
							stopParsing = true;
						}
					}
				}	
				// fis itself is closed in the finally block, not by the reader.
				r.close();
				// If no defaults element matched, this still returns an empty ReaderConfiguration
				// element; retVal stays null when anything above throws, since the exception skips
				// this line.
				retVal = ToolUtil.getStringFromNode(runtimeE);
			} catch (Exception e) {
				Log.err(VERSION,ToolUtil.class,new Object[]{"toolId=" ,toolId," ",e});
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						//Ignore
					}
				}
			}
			break;
		case 3:
			try {
				File templateFile = null;
				File defaultsFile = null;
				// Files are told apart by path substring; if several paths match the same
				// directory name, the last one in index order wins.
				for (File runtimeFile:files) {
					String path = runtimeFile.getAbsolutePath();
					if (path.contains(V3_DIR_TOOL_TEMPLATE)) {
						templateFile = runtimeFile;
					} else if (path.contains(V3_DIR_DEFAULT_BINDING)) {
						defaultsFile = runtimeFile;
					}
				}
				// Both files are required; with either one missing, nothing is built and null is
				// returned without logging.
				if (templateFile != null && defaultsFile != null) {
					// The profile's type attribute holds the toolId, which getToolSettings reads
					// back as the tool id.
					Element v3E = runtimeDoc.createElement(V3_TAG_TOOL_PROFILE_CONFIG);
					runtimeDoc.appendChild(v3E);
					v3E.setAttribute(ATTRIB_NAME,alias);
					v3E.setAttribute(V3_ATTRIB_ALIAS, alias);
					v3E.setAttribute(ATTRIB_TYPE, toolId);
					
					// The ToolSettingConfig is marked not running, while the AliasValueBinding
					// below is marked running.
					Element toolSettingsConfigE = runtimeDoc.createElement(V3_TAG_TOOL_SETTING_CONFIG);
					v3E.appendChild(toolSettingsConfigE);
					toolSettingsConfigE.setAttribute(V3_ATTRIB_ALIAS,alias);
					toolSettingsConfigE.setAttribute(ATTRIB_NAME,toolId);
					toolSettingsConfigE.setAttribute(V3_ATTRIB_RUNNING,"false");

					Document templateDoc = builder.parse(templateFile);
					Element tempE = (Element) templateDoc.getElementsByTagName(V3_TAG_TOOL_SETTING_TEMPLATE).item(0);
					Element copyE = (Element) tempE.getElementsByTagName(V3_TAG_ACTION_LIST).item(0);
					// The cloned ActionList still belongs to the template document; adoptNode
					// moves it into runtimeDoc, without which appendChild would throw a
					// WRONG_DOCUMENT_ERR DOMException. Only the first ActionList of the first
					// ToolSettingTemplate is used.
					Node clonedNode = copyE.cloneNode(true);
					runtimeDoc.adoptNode(clonedNode);
					toolSettingsConfigE.appendChild(clonedNode);
					
					// Session and ToolList are appended now so they follow ActionList in the
					// output; their contents are filled in after all values are resolved.
					Element sessionE = runtimeDoc.createElement(V3_TAG_SESSION);
					toolSettingsConfigE.appendChild(sessionE);
					Element toolListE = runtimeDoc.createElement(V3_TAG_TOOL_LIST);
					toolSettingsConfigE.appendChild(toolListE);
					
					Element aliasBindingE = runtimeDoc.createElement(V3_TAG_ALIAS_VALUE_BINDING);
					v3E.appendChild(aliasBindingE);
					aliasBindingE.setAttribute(V3_ATTRIB_ALIAS, alias);
					aliasBindingE.setAttribute(V3_ATTRIB_RUNNING, "true");
					aliasBindingE.setAttribute(ATTRIB_NAME, toolId);
					aliasBindingE.setAttribute(V3_ATTRIB_TOOL_TEMPLATE, toolId);
					aliasBindingE.setAttribute(V3_ATTRIB_UI_TEMPLATE, toolId);
					
					Document defaultsDoc = builder.parse(defaultsFile);
					Element defE = (Element) defaultsDoc.getElementsByTagName(V3_TAG_DEFAULT_VALUE_BINDING).item(0);
					// The toolref of each ValueBinding names a field: the Settings value wins, and
					// otherwise the default element's text is used.
					NodeList valuesList = defE.getElementsByTagName(V3_TAG_VALUE_BINDING);
					int valuesCount = valuesList.getLength();
					for (int j=0;j<valuesCount;j++) {
						Element vbE = (Element) valuesList.item(j);
						String name = vbE.getAttribute(V3_ATTRIB_TOOL_REF);
						String value = nameValuePairs.get(name);
						if (value == null) {
							value = ToolUtil.getText(vbE);
						}
						value = processFileField(fileIndex, toolId, alias, name, value);
						// Storing the resolved value back lets the MethodParams below pick up
						// defaults and rewritten file paths, not only explicit Settings values.
						nameValuePairs.put(name, value);
						Element valBindE = runtimeDoc.createElement(V3_TAG_VALUE_BINDING);
						aliasBindingE.appendChild(valBindE);
						valBindE.setAttribute(V3_ATTRIB_TOOL_REF,name);
						Text valT = runtimeDoc.createTextNode(value);
						valBindE.appendChild(valT);
						
					}
					NodeList selectList = defE.getElementsByTagName(V3_TAG_SELECT_BINDING);
					int selectCount = selectList.getLength();
					// For a select without a Settings value, the text of the first item marked
					// selected becomes its value; if no item is marked, no value is stored. With a
					// Settings value, every item's selected flag is rewritten so that only items
					// whose text equals it are true.
					for (int j=0;j<selectCount;j++) {
						Element sbE = (Element) selectList.item(j);
						String name = sbE.getAttribute(V3_ATTRIB_UI_REF);
						String value = nameValuePairs.get(name);
						if (value == null) {
							NodeList itemList = sbE.getElementsByTagName(V3_TAG_ITEM_SELECT_BINDING);
							int itemCount = itemList.getLength();
							for (int k=0;k<itemCount;k++) {
								Element itemE = (Element) itemList.item(k);
								String s = itemE.getAttribute(V3_ATTRIB_SELECTED);
								if (Boolean.parseBoolean(s)) {
									value = ToolUtil.getText(itemE);
									nameValuePairs.put(name, value);
									break;
								}
							}
						} else {
							NodeList itemList = sbE.getElementsByTagName(V3_TAG_ITEM_SELECT_BINDING);
							int itemCount = itemList.getLength();
							for (int k=0;k<itemCount;k++) {
								Element itemE = (Element) itemList.item(k);
								String s = ToolUtil.getText(itemE);
								if (value.equals(s)) {
									// These flags are set on the parsed defaults document, and the
									// whole SelectBinding is then cloned, so the output carries
									// the updated selection.
									itemE.setAttribute(V3_ATTRIB_SELECTED,"true");
								} else {
									itemE.setAttribute(V3_ATTRIB_SELECTED,"false");
								}
							}
						}
						
						clonedNode = sbE.cloneNode(true);
						runtimeDoc.adoptNode(clonedNode);
						aliasBindingE.appendChild(clonedNode);
						
					}
					Element methodParamsE = runtimeDoc.createElement(V3_TAG_METHOD_PARAMS);
					sessionE.appendChild(methodParamsE);
					
					// The interblock, jar, name and package attributes of the first Session in the
					// template are copied verbatim; a missing attribute copies as an empty string.
					Element templateSessionE = (Element) tempE.getElementsByTagName(V3_TAG_SESSION).item(0);
					
					String interblock = templateSessionE.getAttribute(V3_ATTRIB_INTER_BLOC);
					String jar = templateSessionE.getAttribute(V3_ATTRIB_JAR);
					String name = templateSessionE.getAttribute(V3_ATTRIB_NAME);
					String packageString = templateSessionE.getAttribute(V3_ATTRIB_PACKAGE);
					
					sessionE.setAttribute(V3_ATTRIB_INTER_BLOC,interblock);
					sessionE.setAttribute(V3_ATTRIB_JAR, jar);
					sessionE.setAttribute(V3_ATTRIB_NAME,name);
					sessionE.setAttribute(V3_ATTRIB_PACKAGE,packageString);
					
					// MethodParams is optional on the template Session; without it the output
					// Session keeps an empty MethodParams.
					Element templateMethodParamsE = (Element) templateSessionE.getElementsByTagName(V3_TAG_METHOD_PARAMS).item(0);
					if (templateMethodParamsE != null) {
						NodeList paramsList = templateMethodParamsE.getElementsByTagName(V3_TAG_PARAM);
						int paramCount = paramsList.getLength();
						// Each template Param becomes a Param whose value is the merged value
						// named by its ref, after ValueBinding and SelectBinding resolution.
						for (int j=0;j<paramCount;j++) {
							Element templateParamE = (Element) paramsList.item(j);
							String ref = templateParamE.getAttribute(V3_ATTRIB_REF);
							String paramId = templateParamE.getAttribute(V3_ATTRIB_PARAM_ID);
							
							String value = nameValuePairs.get(ref);
							Element paramE = runtimeDoc.createElement(V3_TAG_PARAM);
							methodParamsE.appendChild(paramE);
							paramE.setAttribute(V3_ATTRIB_PARAM_ID,paramId);
							paramE.setAttribute(V3_ATTRIB_VALUE,value);
						}
					}
					
					Element templateToolListE = (Element) tempE.getElementsByTagName(V3_TAG_TOOL_LIST).item(0);
					String closeTimeout = templateToolListE.getAttribute(V3_ATTRIB_CLOSE_TIMEOUT);
					toolListE.setAttribute(V3_ATTRIB_CLOSE_TIMEOUT,closeTimeout);
					NodeList toolList = templateToolListE.getElementsByTagName(TAG_TOOL);
					int toolCount = toolList.getLength();
					for (int j=0;j<toolCount;j++) {
						Element templateToolE = (Element) toolList.item(j);
						String v3toolId = templateToolE.getAttribute(V3_ATTRIB_TOOLID);
						// Template Tool elements are filtered by the alias's select1 setting: a
						// tool is kept when its toolId contains that value. If Settings has no
						// select1 attribute, getAttribute returns an empty string, which every
						// toolId contains, so all tools are kept. Example: select1 "tcp" keeps
						// toolId "tcp-client" and drops "serial".
						String v3toolSelected = settingsE.getAttribute(V3_TAG_SELECT1);
						if (v3toolId.contains(v3toolSelected)) {						
							Element toolE = runtimeDoc.createElement(TAG_TOOL);
							toolListE.appendChild(toolE);
							
							// jar, name and packageString are reused for each Tool; the Session
							// has already taken its own copies above.
							jar = templateToolE.getAttribute(V3_ATTRIB_JAR);
							name = templateToolE.getAttribute(V3_ATTRIB_NAME);
							packageString = templateToolE.getAttribute(V3_ATTRIB_PACKAGE);
							
							toolE.setAttribute(V3_ATTRIB_JAR, jar);
							toolE.setAttribute(V3_ATTRIB_NAME,name);
							toolE.setAttribute(V3_ATTRIB_PACKAGE,packageString);
							toolE.setAttribute(V3_ATTRIB_TOOLID,v3toolId);

							
							methodParamsE = runtimeDoc.createElement(V3_TAG_METHOD_PARAMS);
							toolE.appendChild(methodParamsE);
							
							templateMethodParamsE = (Element) templateToolE.getElementsByTagName(V3_TAG_METHOD_PARAMS).item(0);
							
							// A template Tool without MethodParams yields a Tool with an empty
							// MethodParams.
							NodeList paramsList = templateMethodParamsE == null ? null : templateMethodParamsE.getElementsByTagName(V3_TAG_PARAM);
							int paramCount = paramsList == null ? 0 : paramsList.getLength();
							for (int k=0;k<paramCount;k++) {
								Element templateParamE = (Element) paramsList.item(k);
								String ref = templateParamE.getAttribute(V3_ATTRIB_REF);
								String paramId = templateParamE.getAttribute(V3_ATTRIB_PARAM_ID);
								
								String value = nameValuePairs.get(ref);
								Element paramE = runtimeDoc.createElement(V3_TAG_PARAM);
								methodParamsE.appendChild(paramE);
								paramE.setAttribute(V3_ATTRIB_PARAM_ID,paramId);
								paramE.setAttribute(V3_ATTRIB_VALUE,value);
							}
						}
					}
					retVal = ToolUtil.getStringFromNode(v3E);
				}
			} catch (Exception e) {
				// Any parse or lookup failure in the V3 branch is logged, and null is returned.
				Log.err(VERSION,ToolUtil.class,e);
			}
			break;
		}
		return retVal;
	}
	
	/**
	 * Returns the first direct text child of the element, trimmed, or an empty string when there
	 * is none. Text in nested elements, in CDATA sections or in later text nodes is ignored; for
	 * example <v> ab <b/>cd</v> gives "ab".
	 */
	public static String getText(Element node) {
		String retVal = "";
		NodeList nodeList = node.getChildNodes();
		int nodeCount = nodeList.getLength();
		for (int k=0;k<nodeCount;k++) {
			Node n = nodeList.item(k);
			if (n.getNodeType() == Node.TEXT_NODE) {
				retVal = n.getNodeValue();
				break;
			}
		}
		return retVal == null ? "" : retVal.trim();
	}
	
	/**
	 * Turns runtime XML back into a ToolSettings document with one Alias per ReaderConfiguration
	 * and one per ToolProfileConfig, V2 aliases first. Only names listed by index.getFieldIds are
	 * kept, or every name when that list is null. A failure is logged, and the document is
	 * returned with the aliases built before it.
	 */
	public static Document getToolSettings(String runtimeConfig, IToolFileIndex index) {
		DocumentBuilder builder = getNewBuilder();
		Document retVal = builder.newDocument();
		Element toolSettingsE = retVal.createElement(TAG_TOOL_SETTINGS);
		retVal.appendChild(toolSettingsE);
		try {
			Document d = builder.parse(new ByteArrayInputStream(runtimeConfig.getBytes()));
			NodeList l = d.getElementsByTagName(V2_TAG_TOOL_RUNTIME);
			int c = l.getLength();
			for (int i=0;i<c;i++) {
				Element v2E = (Element) l.item(i);
				String toolId = v2E.getAttribute(V2_ATTRIB_TOOLID);
				String alias = v2E.getAttribute(V2_ATTRIB_READER_NAME);
				// An explicit version attribute wins; otherwise the index's current version for
				// the toolId is used.
				String version = v2E.getAttribute(ATTRIB_VERSION);
				if (version == null || "".equals(version)) {
					version = index.getCurrentVersion(toolId);
				}
				index.getDefaultSettings(toolId);
				HashMap<String,String> nameValues = new HashMap<String,String>();
				List<String> fieldIds = index.getFieldIds(toolId);
				NamedNodeMap attributes = v2E.getAttributes();
				int numAttribs = attributes.getLength();
				// Every attribute of ReaderConfiguration is a candidate, including toolId and
				// readerName, so when the field id list is null those names also land in Settings.
				for (int k=0;k<numAttribs;k++) {
					Attr a = (Attr) attributes.item(k);
					String name = a.getNodeName();
					String value = a.getNodeValue();
					if (fieldIds == null || fieldIds.contains(name)) {
						nameValues.put(name,value);
					}
				}
				Element aliasE = retVal.createElement(TAG_ALIAS);
				toolSettingsE.appendChild(aliasE);
				aliasE.setAttribute(ATTRIB_NAME,alias);
				aliasE.setAttribute(ATTRIB_TOOLID,toolId);
				aliasE.setAttribute(ATTRIB_TYPE,ATTRIB_VALUE_2);
				aliasE.setAttribute(ATTRIB_VERSION,version);
				// A rebuilt alias always starts with an empty modified attribute.
				aliasE.setAttribute(ATTRIB_MODIFIED,"");
				Element settingsE = retVal.createElement(TAG_SETTINGS);
				aliasE.appendChild(settingsE);
				Iterator<Entry<String,String>> i1 = nameValues.entrySet().iterator();
				while (i1.hasNext()) {
					Entry<String,String> entry = i1.next();
					settingsE.setAttribute(entry.getKey(), entry.getValue());
				}
				
			}
			l = d.getElementsByTagName(V3_TAG_TOOL_PROFILE_CONFIG);
			c = l.getLength();
			for (int i=0;i<c;i++) {
				Element v3E = (Element) l.item(i);
				// DOM getAttribute returns an empty string, not null, for a missing attribute, so
				// the empty check is what triggers the fallback to name.
				String toolId = v3E.getAttribute(ATTRIB_TYPE);
				if (toolId == null || "".equals(toolId)) {
					toolId = v3E.getAttribute(ATTRIB_NAME);
				}
				String alias = v3E.getAttribute(V3_ATTRIB_ALIAS);
				List<String> fieldIds = index.getFieldIds(toolId);
				// V3 aliases always take the index's current version, since the profile element
				// carries none.
				String version = index.getCurrentVersion(toolId);
				
				HashMap<String,String> nameValues = new HashMap<String,String>();
				// Only the first AliasValueBinding is read; ValueBinding entries without a uiref
				// attribute are skipped.
				Element aliasValueE = (Element) v3E.getElementsByTagName(V3_TAG_ALIAS_VALUE_BINDING).item(0);
				NodeList valuesList = aliasValueE.getElementsByTagName(V3_TAG_VALUE_BINDING);
				int valuesCount = valuesList.getLength();
				for (int j=0;j<valuesCount;j++) {
					Element valueE = (Element) valuesList.item(j);
					String name = valueE.getAttribute(V3_ATTRIB_UI_REF);
					if (name == null || name.equals("")) {
						continue;
					}
					String value = ToolUtil.getText(valueE);
					if (fieldIds == null || fieldIds.contains(name)) {
						nameValues.put(name, value);
					}
				}
				NodeList selectsList = aliasValueE.getElementsByTagName(V3_TAG_SELECT_BINDING);
				int selectCount = selectsList.getLength();
				for (int j=0;j<selectCount;j++) {
					Element selectE = (Element) selectsList.item(j);
					String name = selectE.getAttribute(V3_ATTRIB_UI_REF);
					if (name == null || name.equals("")) {
						continue;
					}
					NodeList itemList = selectE.getElementsByTagName(V3_TAG_ITEM_SELECT_BINDING);
					int itemCount = itemList.getLength();
					// Every selected item writes the same key, so when several are marked
					// selected, the last one wins.
					for (int k=0;k<itemCount;k++) {
						Element itemE = (Element) itemList.item(k);
						if (Boolean.parseBoolean(itemE.getAttribute(V3_ATTRIB_SELECTED))) {
							String value = ToolUtil.getText(itemE);
							nameValues.put(name, value);
						}
					}
				}
				
				Element aliasE = retVal.createElement(TAG_ALIAS);
				toolSettingsE.appendChild(aliasE);
				aliasE.setAttribute(ATTRIB_NAME,alias);
				aliasE.setAttribute(ATTRIB_TOOLID,toolId);
				aliasE.setAttribute(ATTRIB_TYPE,ATTRIB_VALUE_3);
				aliasE.setAttribute(ATTRIB_VERSION,version);
				aliasE.setAttribute(ATTRIB_MODIFIED,"");
				Element settingsE = retVal.createElement(TAG_SETTINGS);
				aliasE.appendChild(settingsE);
				Iterator<Entry<String,String>> i1 = nameValues.entrySet().iterator();
				while (i1.hasNext()) {
					Entry<String,String> entry = i1.next();
					settingsE.setAttribute(entry.getKey(), entry.getValue());
				}
			}
			
		} catch (Exception e) {
			Log.err(VERSION,ToolUtil.class,e);
		}
		return retVal;
	}
		
	/**
	 * Serializes a node with an identity Transformer, which by default emits an XML declaration
	 * before the markup. Returns an empty string, after logging, if the transform fails.
	 */
	public static String getStringFromNode(Node n) {
		String retVal = "";
		
		try {
			StringWriter sw = new StringWriter(512);
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.transform(new DOMSource(n), new StreamResult(sw));
			retVal = sw.toString();
		} catch (Exception e) {
			Log.err(VERSION,ToolUtil.class,e);
		}
		return retVal;
	}
	
    /**
     * Applies a V2 Alias to a Udl config in a fixed order: capture state variables, write tool
     * defaults, write Settings values, restore the state variables, then set readerName. The
     * restore step means a variable listed in stateVars keeps the value it had before this call,
     * even when defaults or Settings name it. Aliases of any type other than "2" leave config
     * untouched.
     */
    public static void mergeV2RuntimeConfig(Element aliasE, Udl config, IToolFileIndex fileIndex) {
        String type = aliasE.getAttribute(ATTRIB_TYPE);
        String alias = aliasE.getAttribute(ATTRIB_NAME);

        if (ATTRIB_VALUE_2.equals(type)) {
            // Handle non-alias controlled variables (i.e. state variables)
            //
            HashMap<String,String> stateVarsMap = new HashMap<String,String>();
            Udl u = config.getAttribute(ToolUtil.V2_ATTRIB_STATE_VARS);
            if (u != null) {
                String s = u.getDataAsString();
                if (s != null) {
                    // stateVars is a comma-separated list of attribute names. Names are not
                    // trimmed, so "a, b" looks up "a" and " b". Only names present with non-null
                    // data are remembered.
                    String[] vars = s.split(",");
                    if (vars != null) {
                        for (String name : vars) {
                            u = config.getAttribute(name);
                            if (u != null) {
                                String value = u.getDataAsString();
                                if (value != null) {
                                    stateVarsMap.put(name,value);
                                }
                            }
                        }
                    }
                }
            }

            String toolId = aliasE.getAttribute(ATTRIB_TOOLID);
            HashMap<String,String> defaultsMap = fileIndex.getDefaultSettings(toolId);
            if (defaultsMap != null) {
                for (Entry<String, String> entry : defaultsMap.entrySet()) {
                    String name = entry.getKey();
                    String value = entry.getValue();
                    if (value != null) {
                        // Each write removes the attribute first and then adds the new value; null
                        // defaults are skipped and leave the existing value in place.
                        config.removeAttribute(name);
                        config.addAttribute(name, value);
                    }
                }
            }
            Element settingsE = (Element) aliasE.getElementsByTagName(ToolUtil.TAG_SETTINGS).item(0);
            NamedNodeMap m = settingsE.getAttributes();
            int c = m.getLength();
            for (int i=0;i<c;i++) {
                Attr a = (Attr) m.item(i);
                String name = a.getNodeName();
                String value = a.getNodeValue();
                value = processFileField(fileIndex, toolId, alias, name, value);

                // Base64 values are not replaced; they are stored into the existing Udl attribute
                // of that name as base64 data, so that attribute must already exist, for instance
                // from the defaults written above.
                if (value.startsWith(ToolUtil.FILE_BASE64_DELIMETER_TOKEN)) {
                    value = value.substring(ToolUtil.FILE_BASE64_DELIMETER_TOKEN.length());
                    Udl attrib = config.getAttribute(name);
                    attrib.setDataAsBase64(value);
                } else {
                    config.removeAttribute(name);
                    config.addAttribute(name, value);
                }
            }
            for (Entry<String, String> entry : stateVarsMap.entrySet()) {
                String name = entry.getKey();
                String value = entry.getValue();
                config.removeAttribute(name);
                config.addAttribute(name, value);
            }
            //Always write the alias as the readerName attribute
            config.removeAttribute(ToolUtil.V2_ATTRIB_READER_NAME);
            config.addAttribute(ToolUtil.V2_ATTRIB_READER_NAME, alias);
        }
    }

    /**
     * Ignores aliasE and returns config unchanged.
     */
    public static Udl mergeV3RuntimeConfig(Element aliasE, Udl config) {
        return config;
    }
	/**
	 * Rewrites a field value that may refer to a file. On a manager index, a file-type value
	 * ending with FILE_LEGACY_PATCH_POSTFIX loses that postfix and any FILE_UPLOAD_PREFIX, any
	 * other file-type value becomes its getAuxFile path, and non-file fields pass through.
	 * Otherwise the type is not consulted: any field whose aux file exists takes that path.
	 * Example: alias r1 and field cert give tools/r1/cert with the platform separator.
	 */
	private static String processFileField(IToolFileIndex index, String toolId, String alias, String fieldId, String value) {
		if (index.isManager()) {
			String type = index.getFieldAttribute(toolId, fieldId, ATTRIB_TYPE);
			if (ATTRIB_VALUE_FILE.equals(type)) {
				// Example: "File Uploaded: x.pem@@LEGACY_PATCH@@" becomes "x.pem".
				if (value.endsWith(FILE_LEGACY_PATCH_POSTFIX)) {
					if (value.startsWith(FILE_UPLOAD_PREFIX)) {
						value = value.substring(FILE_UPLOAD_PREFIX.length());
					}
					if (value.endsWith(FILE_LEGACY_PATCH_POSTFIX)) {
						value = value.substring(0,value.length()-FILE_LEGACY_PATCH_POSTFIX.length());
					}
				} else {
					File to = ToolUtil.getAuxFile(alias, fieldId);
					value = to.getPath();
				}
			}
		} else {
			File f = ToolUtil.getAuxFile(alias, fieldId);
			if (f.exists()) {
				value = f.getPath();
			}
		}
		return value;
    }
	
	/**
	 * Prefixes every file-type field value of every Alias with FILE_UPLOAD_PREFIX, using the field
	 * definitions from toolFileIndex.getFields; a leading "Uploaded " is dropped first. Example:
	 * "Uploaded cert.pem" becomes "File Uploaded: cert.pem", and an absent attribute becomes "File
	 * Uploaded: " alone. A value that already carries the prefix gets a second one. A failure is
	 * logged with the whole document at debug level and stops processing of the remaining aliases.
	 */
	public static void processFileFields(Document d, IToolFileIndex toolFileIndex) {
		try {
			NodeList l = d.getElementsByTagName(ToolUtil.TAG_ALIAS);
			int c = l.getLength();
			for (int i=0;i<c;i++) {
				Element aliasE = (Element)l.item(i);
				Element settingsE = (Element)aliasE.getElementsByTagName(ToolUtil.TAG_SETTINGS).item(0);
				String toolId = aliasE.getAttribute(ToolUtil.ATTRIB_TOOLID);
				Element fieldsE = toolFileIndex.getFields(toolId);
				if (fieldsE != null) {
					NodeList fieldEList = fieldsE.getElementsByTagName(ToolUtil.TAG_FIELD);
					int fieldCount = fieldEList.getLength();
					for (int j=0;j<fieldCount;j++) {
						Element fieldE = (Element) fieldEList.item(j);
						String type = fieldE.getAttribute(ToolUtil.ATTRIB_TYPE);
						if (ToolUtil.ATTRIB_VALUE_FILE.equals(type)) {
							String id = fieldE.getAttribute(ToolUtil.ATTRIB_ID);
							String value = settingsE.getAttribute(id);
							if (value.startsWith("Uploaded ")) {
								value = value.substring("Uploaded ".length());
							}
							value = ToolUtil.FILE_UPLOAD_PREFIX + value;
							settingsE.setAttribute(id, value);
						}
					}
				}
			}
		} catch (Exception e) {
			Log.err(VERSION,ToolUtil.class,new Object[]{"Problem with config. ",e});
			Log.debug(VERSION, ToolUtil.class, new Object[]{"Config is: \n",getStringFromNode(d)});
		}
	}
	
	/**
	 * Builds the relative path tools/<alias>/<fieldId>; no file is created or checked here.
	 */
	public static File getAuxFile(String alias, String fieldId) {
		String path = TOOLS_RUNTIME_FOLDER + File.separator
			+ alias + File.separator + fieldId;
		return new File(path);
	}
	
	/**
	 * Deep-clones each alias element into a new ToolSettings document and returns the serialized
	 * result, leaving the originals in their own documents. adoptNode is needed because the clones
	 * still belong to the source documents.
	 */
	public static String createToolSettingsString(Collection<Element> aliases) {
		Document d = getNewBuilder().newDocument();
        Element root = d.createElement(ToolUtil.TAG_TOOL_SETTINGS);
        d.appendChild(root);
        for (Element aliasE:aliases) {
        	Node cloneN = aliasE.cloneNode(true);
        	d.adoptNode(cloneN);
        	root.appendChild(cloneN);
        }
        return getStringFromNode(d);
	}
	
	/**
	 * Deletes a file or a directory tree depth-first, removing children before the directory
	 * itself. A symbolic link to a directory is deleted as a link, without touching its target's
	 * contents. Failed deletions are ignored, so a directory whose child could not be removed
	 * stays behind.
	 */
	public static void removeDir(File target) {
		if (target.exists()) {
			if (target.isDirectory() && !Files.isSymbolicLink(target.toPath())) {
				File[] children = target.listFiles();
				if (children != null) {
					for (File f:children) {
						removeDir(f);
					}
				}
			}
			target.delete();
		}
	}
	
	/**
	 * Returns the Adler-32 value of the file's bytes, 0 when the file cannot be opened, or -1 when
	 * reading fails. The stream is closed both by the checksum helper and in finally; a second
	 * close of a FileInputStream has no effect.
	 */
	public static long calculateChecksum(File f) {
		long retVal = 0;
		FileInputStream input = null;
		try {
			input = new FileInputStream(f);
			retVal = calculateChecksum(input);
		} catch (FileNotFoundException e) {
			// Logged only when level 7 is enabled for this class; otherwise a missing file is
			// silent.
			if (Log.test(ToolUtil.class, 7)) {
				Log.debug(VERSION,ToolUtil.class,new Object[]{"file = ",f.getAbsolutePath()," ", e});
			}
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					//Ignore
				}
			}
		}
		
		return retVal;
	}
	
	/**
	 * Closes the given stream once it has been read.
	 */
	public static long calculateChecksum(InputStream input) {
	    return calculateQuickChecksum(input);
	}
	
	/**
	 * Reads the stream in 1 KB blocks into an Adler32 and returns its value, a 32-bit checksum
	 * held in the low bits of a long, or -1 after logging any failure. The stream is closed here
	 * only on success.
	 */
	private static long calculateQuickChecksum(InputStream input) {
		long retVal = -1;
	    
	    try {
	        Checksum checksumEngine = new Adler32();
	        byte[] buffer = new byte[1024];
	        int i;
	        // read returns -1 at end of stream and, with a non-empty buffer, never returns 0, so
	        // the > 0 test ends the loop only at the end.
	        while ((i=input.read(buffer, 0, buffer.length)) > 0) {
	            checksumEngine.update(buffer, 0, i);
	        }
	        input.close();
	        retVal = checksumEngine.getValue();
	    } catch (Exception e) {
	        Log.err(VERSION, ToolUtil.class, e);
	    }
	    
	    return retVal;
	}
	
	/**
	 * Uses the same read loop as the Adler32 helper but returns the 16-byte MD5 digest, or null
	 * after logging a failure.
	 */
	private static byte[] calculateMD5Checksum(InputStream input) {
		byte[] retVal = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[1024];
			int i;
			while ((i=input.read(buffer, 0, buffer.length)) > 0) {
				digest.update(buffer, 0, i);
			}
			input.close();
			retVal = digest.digest();
		} catch (Exception e) {
  		    Log.err(VERSION, ToolUtil.class, e);
		}
		
		return retVal;
	}
	
	/**
	 * Writes each byte as two lowercase hex digits, high nibble first; a null array gives an empty
	 * string. Bytes are signed, so the masks keep only four bits: byte -1 gives value -1, (-1 >>
	 * 4) & 0xF is 15, and the output is "ff".
	 */
	private static String getHexForChecksum(byte[] checksum) {
		if (checksum == null) {
			return "";
		}
		char hexDigits[] = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
		StringBuilder sb = new StringBuilder(checksum.length*2);
		for (int i=0;i<checksum.length;i++) {
			int value = checksum[i];
			sb.append(hexDigits[(value >> 4) & 0xF]);
			sb.append(hexDigits[(value) & 0xF]);
		}
		return sb.toString();
	}
	
	 /**
	 * Converts the version string to an int with the 1st 10 bits being the major
	 * value, the 2nd ten being the minor value, and the 3rd 10 being the rev.
	 * Values of 2048 or more in any field will cause an exception.
	 * 
	 * @param verStr - The version string. ".", "-", "a", "b" and "r" are used as
	 * token delimiters; parsing stops at any delimiter other than ".".
	 * 
	 * @return - An int representing the verStr string values.
	 * 
	 * @throws NumberFormatException If the version string contains a number 
	 * of 2048 or more.
	 */
	public static final int getSysversionInt(String verStr) throws NumberFormatException
	{
		// Worked examples: "2.5.13" gives (2<<20) + (5<<10) + 13 = 2102285, "4" gives 4<<20 =
		// 4194304 because missing fields are shifted in as zero, and null or "" gives 0.
		int ver = 0;
		if (verStr == null)
		{
			return 0;
		}
		
	    StringTokenizer	st = new StringTokenizer(verStr, ".-abr", true);
	    int	i = 0;
	    for (int x = 0 ; x < 3 ; ++x)
	    {
		    if (st.hasMoreTokens())
		    {
		    	String	tok = st.nextToken();
		    	// Each field shifts the earlier ones left by 10 bits before adding its number. A
		    	// "." does not use up a field: decrementing x before continue retries the same
		    	// field with the next token.
		    	if (!Character.isDigit(tok.charAt(0)))
		    	{
		    		if (tok.charAt(0) == '.')
		    		{
		    			--x;
		    			continue;
		    		}
		    		// Any other delimiter ends parsing and shifts in zeros for the fields left.
		    		// Example: "3.1b2" reads 3 and 1, stops at "b" and returns ((3<<10) + 1)<<10 =
		    		// 3146752, so the 2 is dropped.
		    		for (; x < 3; ++x)
				    {
				    	ver <<= 10;
				    }
		    		return ver;
		    	}
				ver <<= 10;
			    int j = Integer.parseInt(tok); 
	    		if (j >= 2048) {
	    			throw new NumberFormatException("Version string overflow. Max 10 bits per tupple.");
	    		}
	    		ver += j;
		    }
		    else {
		    	ver <<= 10;
		    }
	    }
		return ver;
	}
	
	/**
	 * Converts the integer to a standard version string with 
	 * the form XX.XX.XX; the rev is omitted when it is 0.
	 * 
	 * @param ver - An int version created using getSysversionInt() function.
	 * 
	 * @return - A String formatted as 0.0.0. Values can range from 0.0 to 1023.1023.1023.
	 */
	public static final String getSysversionStr(int ver)
	{
		// Splits the packed int into three 10-bit fields, the lowest being the rev. Example:
		// 2102285 gives "2.5.13", and 4194304 gives "4.0" because a zero rev is left out.
		int[] version = new int[3];

		version[2] = ver & 0x000003ff;
		ver >>= 10;
		version[1] = ver & 0x000003ff;
		ver >>= 10;
		version[0] = ver & 0x000003ff;

		return String.valueOf(version[0]) + "." + version[1] + ( version[2] == 0 ? "" : "." + version[2]);
	}

	/**
	 * Sleep times in milliseconds for retry counts 0 to 4; the first retry runs at once.
	 */
	private static final int[] RETRY_LOOP_TIME = { 0, 100, 500, 1000, 5 * 1000 };

	/**
	 * Attempt to wait until an IO should be retried if possible
	 * @param i the retry count
	 * @return true if should retry IO job again
	 */
	public static boolean waitRetryLoop(int i) {
		// i must be non-negative, since a negative count indexes before the start of the array and
		// throws. Once i reaches 5, the answer is false without sleeping.
		if (RETRY_LOOP_TIME.length <= i) {
			return false;
		}
		try {
			Thread.sleep(RETRY_LOOP_TIME[i]);
			return true;
		} catch (InterruptedException e) {
			// An interrupt during the sleep ends retrying.
			return false;
		}
	}
}
