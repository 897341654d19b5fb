/*
 * Stores email templates as XML files in a templates/email folder under the ConfigDir property and
 * leaves the file layout to FilesToStructureHandler. On writes, the inner Element class pairs a
 * template with its parent's name. On reads, loader objects let the handler turn each stored Udl
 * back into an Element or a StructureNode, which this class then unwraps to the template types.
 * getStructure first deletes files left by an older tree-structure format, then loads from the
 * root file.
 */
package com.zenrator.core.actions.actionmodule.email;

import com.zenrator.core.ContegoCorePropertyMap;
import com.zenrator.core.actions.actionmodule.TemplateInterface;
import com.zenrator.core.actions.actionmodule.TemplateStore;
import com.zenrator.core.actions.actionmodule.TemplateStructInterface;
import com.zenrator.core.actions.actionmodule.email.templatestore.TemplateFactory;
import com.zenrator.util.filestruct.ElementInterface;
import com.zenrator.util.filestruct.ElementLoaderInterface;
import com.zenrator.util.filestruct.FilesToStructureHandler;
import com.zenrator.util.filestruct.StructureInterface;
import com.zenrator.util.filestruct.StructureLoaderInterface;
import com.zenrator.util.udl.Udl;

import java.io.File;
import java.util.List;
import java.util.Vector;

/**
 * Persist the MessageTemplates to disk.
 */
public class DiskReadWrite
{
    private static final String OLD_STRUCTURE_FILE = "templateTreeStructure";
    private static final String ROOT_FILE = "rootNode";
    private static final String TEMPLATE_DIR = File.separator + "templates" + File.separator + "email";
    private static final String FILE_EXT = ".xml";

    /**
     * Resolved once when the class initializes, so a later change to ConfigDir does not move the
     * store. File.separator keeps the path valid on each platform.
     */
    private static final String _location = ContegoCorePropertyMap.getInstance().puma().getProperty("ConfigDir")
            + TEMPLATE_DIR;

    private FilesToStructureHandler _fileStructHandler = null;

    public DiskReadWrite()
    {
        _fileStructHandler = new FilesToStructureHandler();
    }

    /**
     * The old rootNode.xml is deleted only when the old structure file exists, so a store without
     * that marker keeps its root file. The return values of delete are not checked.
     */
    private void handleOldVersion()
    {
        // If the old structure file is present, delete it
        File f = new File(_location + File.separator + OLD_STRUCTURE_FILE);
        if(f.exists())
        {
            f.delete();
            // Also delete the old root node file
            f = new File(_location + File.separator + ROOT_FILE + FILE_EXT);
            if(f.exists())
            {
                f.delete();
            }
        }
    }

    /**
     * Pairs the template with its parent's name so the parent link is written as an extra
     * attribute in the same file.
     */
    public void saveElement(final TemplateInterface node, final String parent)
    {
        ElementInterface struct = new Element(node, parent);
        _fileStructHandler.writeElement(struct, _location);
    }

    /**
     * Returns the removed template, or null when the handler finds nothing or gives back an
     * element of another type.
     */
    public TemplateInterface removeElement(final String element)
    {
        TemplateInterface retval = null;
        ElementInterface elem = _fileStructHandler.removeElement(_location, element, new ElementLoader());
        if((null != elem) && (elem instanceof Element))
        {
            retval = ((Element)elem).getTemplateInterface();
        }
        return retval;
    }

    public TemplateInterface getElement(final String element)
    {
        TemplateInterface retval = null;
        ElementInterface elem = _fileStructHandler.getElement(_location, element, new ElementLoader());
        if((null != elem) && (elem instanceof Element))
        {
            retval = ((Element)elem).getTemplateInterface();
        }
        return retval;
    }

    /**
     * Handed to the file handler so it can rebuild an Element from each stored Udl.
     */
    private class ElementLoader implements ElementLoaderInterface
    {
        public ElementInterface getElement(final Udl udl)
        {
            return new Element(udl);
        }
    }

    // Wraps the template together with the name of its parent
    private class Element implements ElementInterface
    {
        TemplateInterface _node = null;
        private static final String UDL_PARENT_ATTRIB = "parentName";

        private String _parent = null;

        public void setParentName(String parent)
        {
            _parent = parent;
        }

        public Element(final TemplateInterface node, final String parent)
        {
            _node = node;
            _parent = parent;
        }

        /**
         * The folder flag in the udl decides, through TemplateFactory, whether a TemplateFolder or
         * a TemplateEmail is built. A null udl leaves both fields null.
         */
        public Element(final Udl udl)
        {
            if(null != udl)
            {
                _node = TemplateFactory.getTemplateInterface(udl);

                final Udl attribute = udl.getAttribute(UDL_PARENT_ATTRIB);
                if(null != attribute)
                {
                    _parent = attribute.getDataAsString();
                }
            }
        }

        public TemplateInterface getTemplateInterface()
        {
            return _node;
        }

        public String getName()
        {
            String retval = null;

            if(null != _node)
            {
                retval = _node.getName();
            }
            return retval;
        }

        /**
         * Adds parentName to the template's own node. It returns null when no template is wrapped,
         * and callers of toUdl must handle that.
         */
        public Udl toUdl()
        {
            Udl udl = null;
            if(null != _node)
            {
                udl = _node.toUdl();
                udl.addAttribute(UDL_PARENT_ATTRIB, _parent);
            }
            return udl;
        }
    }

    /**
     * Runs the old-format cleanup before every load, then asks the handler to build the tree
     * starting from rootNode. It returns null when nothing is loaded or when the result is not a
     * StructureNode.
     */
    public TemplateStructInterface getStructure()
    {
        handleOldVersion();
        TemplateStructInterface retVal = null;
        StructureInterface struct = _fileStructHandler.getStructure(_location, new TemplateLoader(), new ElementLoader(),
                ROOT_FILE);
        if((null != struct) && (struct instanceof StructureNode))
        {
            retVal = ((StructureNode)struct).getTemplateStructInterface();
        }
        return retVal;
    }

    // need a class to generate the template
    private class TemplateLoader implements StructureLoaderInterface
    {
        public StructureInterface getStructureInterface(final Udl udl)
        {
            return new StructureNode(udl);
        }
    }

    // Wraps the template structure together with the name of its parent
    private class StructureNode implements StructureInterface
    {
        private static final String UDL_PARENT_ATTRIB = "parentName";

        private String _parent = null;
        TemplateStructInterface _node = null;

        public StructureNode(final TemplateStructInterface template)
        {
            _node = template;
        }

        /**
         * Reads the parent name, then lets TemplateStore build the structure node from the same
         * udl, which is passed on even when it is null.
         */
        public StructureNode(final Udl udl)
        {
            if(null != udl)
            {
                Udl attribute = udl.getAttribute(UDL_PARENT_ATTRIB);
                if(null != attribute)
                {
                    _parent = attribute.getDataAsString();
                }
            }
            _node = TemplateStore.getTemplateStructInterface(udl);
        }

        public TemplateStructInterface getTemplateStructInterface()
        {
            return _node;
        }

        public String getParentName()
        {
            return _parent;
        }

        public String getName()
        {
            String retVal = null;
            if(null != _node)
            {
                retVal = _node.getName();
            }
            return retVal;
        }

        /**
         * A child of another StructureInterface type is ignored, and so is every child when no
         * node is wrapped.
         */
        public void addChild(final StructureInterface child)
        {
            if((null != _node) && (child instanceof StructureNode))
            {
                _node.addChild(((StructureNode)child).getTemplateStructInterface());
            }
        }

        public List getChildren()
        {
            return (null != null) ? _node.getChildren() : new Vector();
        }

        public Udl toUdl()
        {
            Udl udl = null;
            if(null != _node)
            {
                udl = _node.toUdl();
            }
            return udl;
        }
    }
}
