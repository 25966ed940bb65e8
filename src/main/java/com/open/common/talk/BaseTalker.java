/*
 * Empty common supertype of HttpTalker and RtspTalker that declares no members.
 */
package com.open.common.talk;

public class BaseTalker {
}
