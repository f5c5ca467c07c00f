// Stand-in for the host program's API, which no registry serves: only named as a type by ICnfgTask.getPrompts.
package com.norbevia.crconfig;

/**
 * A question that the host asks the user before it runs a task.
 */
public interface ICnfgTaskPrompt
{
}
