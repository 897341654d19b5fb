package com.zenrator.core.actions.actionmodule;

import com.zenrator.util.udl.Udl;

/**
 *	Passed templates must support toUdl and getName.
 */
public interface TemplateInterface
{
    public Udl toUdl();

    public String getName();
}
