package com.zenrator.util.udl;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

/**
 * This class implements manipulation functions for UDL.
 */

public class UdlParse {

    /**
     * Orders attributes so the XML output is stable from run to run.
     */
    private static final Comparator COMPARATOR = new UdlCompare();

    /**
     * Access point to the UDL object to output the UDL structure as XML.
     */
    public static String toXml(Udl udl) {
        if (udl == null) {
            // A null tree is rejected before any output is built.
            throw new UdlException("Null object passed into toXml()");
        }

        StringWriter sw = new StringWriter(1000);

        try {
            // A StringWriter does not raise IOException, so the catch only guards the shared
            // writer signature.
            toXml(udl, 0, sw);
        } catch (IOException e) {
            throw new UdlException("IOException in toXml(): " + e.toString());
        }

        return sw.toString();
    }

    /**
     * Access point to the UDL object to output the UDL structure as XML.
     */
    public static void writeXml(Udl udl, Writer writer) throws IOException {
        if (udl == null) {
            throw new UdlException("Null object passed into toXml()");
        }

        if (writer == null) {
            throw new UdlException("Null writer passed into toXml()");
        }

        toXml(udl, 0, writer);
    }

    /**
     * Function recursively loops through all elements and attributes in order
     * to generate an XML representation of the UDL structure.
     */
    private static void toXml(Udl udl, int tabs, Writer xml)
    throws IOException {
        // basic information
        for (int x = 0; x < tabs; x++) {
            xml.write('\t');
        }

        xml.write('<');
        xml.write(udl.getName());

        // is there a datatype specified that is not a string?
        if (UdlTypes.determineUdlType(udl.getType()) != UdlTypes._STRING) {
            xml.write(" _type=\"");
            xml.write(udl.getType());
            xml.write('"');
        }

        // ATTRIBUTES
        Collection attr = udl.attributes();

        // Sort the attributes into order.
        Object[] sortedAttrib = attr.toArray();
        Arrays.sort(sortedAttrib, COMPARATOR);

        for (int i = 0; i < sortedAttrib.length;) {
            Udl attrib = (Udl) sortedAttrib[i++];
            // Nulls sort last under the comparator, so they land at the end and are skipped here.
            if (attrib == null) {
                continue;
            }
            xml.write(' ');
            xml.write(attrib.getName());
            xml.write("=\"");

            // if this is a class, it is just the class name!
            if (UdlTypes.determineUdlType(attrib.getType()) != UdlTypes._NULL) {
                if (UdlTypes.determineUdlType(attrib.getType()) == UdlTypes._BYTECODE) {
                    // check for a binary type and make the output a
                    // little nicer.
                    xml.write(attrib.getDataAsBase64());
                } else if (UdlTypes.determineUdlType(attrib.getType()) == UdlTypes._STRING) {
                    // Only string values are escaped; other types are written raw, so their text
                    // must not hold quotes or angle brackets.
                    xml.write(storageFormatString(attrib.getDataAsString()));
                } else {
                    xml.write(attrib.getDataAsString());
                }
            }

            xml.write('"');

            // write the datatype as an attribute
            if (UdlTypes.determineUdlType(attrib.getType()) != UdlTypes._STRING) {
                xml.write(' ');
                xml.write(attrib.getName());
                xml.write("_type=\"");
                xml.write(attrib.getType());
                xml.write('"');
            }

            // attribute objects are not added as child objects, so the rest
            // of
            // the attribute elements are never used.
        }

        xml.write(">\n");

        // add the data
        if (UdlTypes.determineUdlType(udl.getType()) != UdlTypes._NULL) {
            for (int x = 0; x < tabs; x++) {
                xml.write('\t');
            }

            if (UdlTypes.determineUdlType(udl.getType()) == UdlTypes._BYTECODE) {
                // check for a binary type and make the output a
                // little nicer.
                xml.write(udl.getDataAsBase64());
                xml.write('\n');
            } else if (UdlTypes.determineUdlType(udl.getType()) == UdlTypes._STRING) {
                xml.write(storageFormatString(udl.getDataAsString()));
                xml.write('\n');
            } else {
                xml.write(udl.getDataAsString());
                xml.write('\n');
            }
        }

        // go through the children and write them out
        Enumeration enumE = udl.getElements();

        while (enumE.hasMoreElements()) {

            Udl elem = (Udl) enumE.nextElement();
            toXml(elem, tabs + 1, xml);
        }

        // finish up
        for (int x = 0; x < tabs; x++) {
            xml.write('\t');
        }

        xml.write("</");
        xml.write(udl.getName());
        xml.write(">\n");

    }

    /**
     * Access point to UDL object's static parse function. The parse function
     * will parse the XML input and create is internal tree structure. Throws
     * UdlException on malformed XML.
     */
    public static Udl fromXml(String xml) throws UdlException {

        if (xml == null) {
            throw new UdlException("xml == null");
        }

        try {
            UdlParse parser = new UdlParse();

            // Comments are stripped before directives, and both before parsing, so neither is seen
            // as a tag.
            xml = parser.removeComments(xml); // <!comment!>
            xml = parser.removeDirectives(xml); // <?directive?>

            return parser.parseXml(xml);

        } catch (UdlException ude) {
            throw ude;
        } catch (RuntimeException rte) {
            throw new UdlException("Exception occurred during UdlParse", rte);
        }

    }

    /**
     * Removes comments form the XML input.
     */
    private String removeComments(String xml) {
        // eliminate comments
        int cmtTagStart = 0;
        while (cmtTagStart != -1) {
            // Each pass takes the first "<!" and the first "!>" anywhere; an "!>" before the
            // opening cuts text wrongly, and the loop repeats until no "<!" is left.
            cmtTagStart = xml.indexOf("<!");
            if (cmtTagStart != -1) {
                int cmtTagEnd = xml.indexOf("!>");
                if (cmtTagEnd == -1) {
                    throw new UdlException("No ending comment tag '!>' was found.  Comments were unbalanced.");
                }
                xml = xml.substring(0, cmtTagStart)
                + xml.substring(cmtTagEnd + 2);
            }
        }
        return xml;
    }

    /**
     * Removes directives from the XML input.
     */
    private String removeDirectives(String xml) {
        // eliminate directives
        int infoTagStart = 0;
        while (infoTagStart != -1) {
            infoTagStart = xml.indexOf("<?");
            if (infoTagStart != -1) {
                int infoTagEnd = xml.indexOf("?>");
                if (infoTagEnd == -1) {
                    throw new UdlException("No ending directive tag '?>' was found.  Directives were unbalanced.");
                }
                xml = xml.substring(0, infoTagStart)
                + xml.substring(infoTagEnd + 2);
            }
        }
        return xml;
    }

    /**
     * This is the core working method for the XML parse
     */
    private Udl parseXml(String xml) throws UdlException {
        // Stack of open tags; the element on top receives text and child tags until its end tag
        // pops it.
        Udl root = new Udl("");
        Stack entities = new Stack();

        entities.clear();

        // [i] or (i) indicate parts of the long if statement
        while (true) {
            int startOfEntity = xml.indexOf("<");// <tag ....
            // take care of any data we might have accumulated thus far
            if (startOfEntity > 0 && !entities.empty()) {

                // text before the next tag belongs to the current entity
                String str = ((Udl) entities.peek()).getDataAsString();
                String typeData = ((Udl) entities.peek()).getType();

                if (typeData.equals("byte[]")) {
                    ((Udl) entities.peek()).setDataAsBase64(xml.substring(0,
                            startOfEntity).trim());

                } else if (typeData.equals("String")) {
                    String s = str
                    + displayFormatString(xml.substring(0, startOfEntity)
                            .trim());

                    ((Udl) entities.peek()).setData(s);
                } else {
                    ((Udl) entities.peek()).setData(str
                            + xml.substring(0, startOfEntity).trim());
                }

                ((Udl) entities.peek()).setType(typeData);
            }

            // [1]
            if (startOfEntity == -1) {
                throw new UdlException("No valid matching > in xml substring("
                        + xml + ")");
            }

            int endOfEntityTag = xml.indexOf(">");

            // [2]
            if (endOfEntityTag == -1) {
                throw new UdlException("No valid matching > in xml substring("
                        + xml + ")");
            }

            endOfEntityTag++;

            // (1): '/' indicates this is an end to the '</tag>' style
            if (xml.charAt(startOfEntity + 1) == '/') {

                root = new Udl("");
                root = (Udl) entities.pop();

                // The closing name is not checked against the popped tag here; this test only
                // matches a name at that exact offset.
                if (xml.indexOf(root.getName()) == startOfEntity + 3) {
                    throw new UdlException("Non-Matching tags (" + xml + ")");
                }

                // we are out of entities
                if (entities.empty()) {
                    break;
                }

                ((Udl) entities.peek()).addElement(root);
            } else {

                root = new Udl("");

                try {
                    root = buildUdlFromTag(xml.substring(startOfEntity,
                            endOfEntityTag));
                } catch (StringIndexOutOfBoundsException e) {
                    // An index error while reading the tag, such as "<>", is reported as an empty
                    // name.
                    throw new UdlException("Zero length name");
                }

                // (2): '/' indicates a single tag
                if (xml.charAt(endOfEntityTag - 2) == '/') { // has ending

                    if (entities.empty()) {
                        break;
                    }

                    ((Udl) entities.peek()).addElement(root);
                } else {
                    entities.push(root);
                }
            }

            xml = xml.substring(endOfEntityTag);
        }

        return root;
    }

    /**
     * Builds one Udl from a single tag string like <name a="1" a_type="int">, with its name, typed
     * attributes and own _type.
     */
    private Udl buildUdlFromTag(String xml) {
        Udl root = new Udl("");

        int startOfName = 1;

        while (xml.charAt(startOfName) == ' ') {
            startOfName++;
        }

        int endOfName = xml.indexOf(" ", startOfName);
        int possibleEndOfName = xml.indexOf(">", startOfName);

        if (endOfName == -1) {
            endOfName = possibleEndOfName;
        }

        String tagName = new String(xml.substring(startOfName, endOfName));

        // Covers "<name/>", where no space parts the name from the slash.
        if (tagName.charAt(tagName.length() - 1) == '/') {
            tagName = tagName.substring(0, tagName.length() - 1);
        }

        int endTag = xml.indexOf(">", endOfName);
        int endOfAttributeData = endTag;

        if (xml.charAt(endTag - 1) == '/') {
            endOfAttributeData--;
        }

        String attributeData = "";

        if (endOfName != endTag) {
            attributeData = xml.substring(endOfName + 1, endOfAttributeData);
        }

        // pull out all the attributes
        int locationOfEquals = 0;

        Hashtable hashTags = new Hashtable();

        // Each round takes the text before "=" as the name and the next pair of double quotes as
        // the value; single quotes are not supported.
        while (locationOfEquals != -1) {
            locationOfEquals = attributeData.indexOf("=");

            if (locationOfEquals != -1) {
                String atName = attributeData.substring(0, locationOfEquals)
                .trim();
                int atStartData = attributeData.indexOf("\"") + 1;
                int atEndData = attributeData.indexOf("\"", atStartData);
                hashTags.put(atName, attributeData.substring(atStartData,
                        atEndData));
                attributeData = attributeData.substring(atEndData + 1);
            }
        }

        Enumeration enumTags = hashTags.keys();
        Udl attribute = new Udl("");

        while (enumTags.hasMoreElements()) {
            String keyName = (String) enumTags.nextElement();

            // Ignore the variable-type elements. Only remember
            // the actual attributes. The type attribute is handled below
            // outside of the loop.
            if (keyName.indexOf("_type") == -1) {
                attribute = new Udl("");
                attribute.setName(keyName);

                String typeData = "String";

                if (hashTags.get(keyName + "_type") != null) {
                    typeData = (String) hashTags.get(keyName + "_type");
                }

                if (typeData.equals("String")) {
                    // make sure to convert the string to the correct format
                    String s = displayFormatString((String) hashTags
                            .get(keyName));
                    attribute.setData(s);
                } else if (typeData.equals("byte[]")) {
                    attribute.setDataAsBase64((String) hashTags.get(keyName));
                } else {
                    attribute.setData((String) hashTags.get(keyName));
                }

                attribute.setType(typeData); // just assume the _type
                // attribute properly matches with what the value string is
                root.addAttribute(attribute);
            }
        }

        // check to see if the "_type" tag was specified
        if (hashTags.get("_type") != null) {
            root.setType((String) hashTags.get("_type"));

        } else { // assign this object to the string type
            root.setType("String");
        }

        root.setName(tagName);

        return root;
    }

    /**
     * Replaces all occurrences of find in the source string with replace.
     */
    public static String stringReplace(String source, String find,
            String replace) {
        // Replaces every non-overlapping match from left to right; replaced text is never searched
        // again. An empty find makes j stay put and never ends.
        int i = 0;
        int j = source.indexOf(find, i);

        if (j == -1) {
            return source;
        }

        StringWriter sr = new StringWriter(source.length());
        int l = find.length();

        while (j >= 0) {
            sr.write(source.substring(i, j));
            i = j + l;
            sr.write(replace);
            j = source.indexOf(find, i);
        }

        sr.write(source.substring(i));
        return sr.toString();
    }

    /**
     * Converts a normal, display string into a string that can be stored in a
     * UDL attributes. Replaces '&' with '&amp;', '"' with '&quot;',
     * '<' with '&lt;' and '>' with '&gt;'.
     */
    public static String storageFormatString(String s) {
        // Ampersands go first so the entities added next are not escaped a second time: "<"
        // becomes "&lt;", not "&amp;lt;".
        s = stringReplace(s, "&", "&amp;"); // MUST DO FIRST
        s = stringReplace(s, "\"", "&quot;");
        s = stringReplace(s, "<", "&lt;");
        s = stringReplace(s, ">", "&gt;");

        return s;
    }

    /**
     * Converts a string UDL attribute string into a normal, display format
     * string. Replaces '&quot;', '&lt;', '&gt;' and '&amp;' with the
     * characters they stand for.
     */
    public static String displayFormatString(String s) {
        s = stringReplace(s, "&quot;", "\"");
        s = stringReplace(s, "&lt;", "<");
        s = stringReplace(s, "&gt;", ">");
        // Ampersands go last so "&amp;lt;" decodes to "&lt;", not "<".
        s = stringReplace(s, "&amp;", "&"); // MUST DO LAST

        return s;
    }

    /**
     * Reads an XML File and returns a UDL Object.
     * 
     * param file to read from return Udl object parsed from the file
     */
    public static Udl readUdlFromFile(File f) throws IOException, UdlException {
        // The file length only sizes the buffer, capped to int range.
        StringBuilder sb = new StringBuilder((int) Math.min(
                Integer.MAX_VALUE, f.length()));

        char[] buff = new char[4096];

        FileReader rd = new FileReader(f);

        int read = rd.read(buff);

        while (read > 0) {
            sb.append(buff, 0, read);
            read = rd.read(buff);
        }

        // The reader is not closed if a read throws before this point.
        rd.close();

        return fromXml(sb.toString());
    }

    /**
     * Writes an XML from the Udl Object
     */
    public static void writeUdlToFile(Udl u, File f) throws IOException,
    UdlException {
        BufferedWriter wr = new BufferedWriter(new FileWriter(f));

        toXml(u, 0, wr);

        // Closing flushes the buffered output; if toXml throws, the writer is left open and
        // unflushed.
        wr.close();
    }

}
