/*
 * Contract for template tree nodes: naming, parent and child links, folder status and Udl form; it
 * extends Comparable so child lists can be ordered by compareTo.
 */
package com.zenrator.core.actions.actionmodule;

import com.zenrator.util.udl.Udl;

import java.util.List;

public interface TemplateStructInterface extends Comparable
{

    public void addChildren(List children);

    public String getName();

    public void addChild(TemplateStructInterface node);

    public void setParent(TemplateStructInterface parent);

    public TemplateStructInterface getParent();

    public TemplateStructInterface removeChild(TemplateStructInterface node);

    public List getChildren();

    public boolean isFolder();

    public String getDisplayName();

    public Udl toUdl();
}
