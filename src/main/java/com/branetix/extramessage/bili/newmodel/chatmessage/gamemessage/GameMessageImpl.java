/*
 * Concrete game message class shared by all four GAME_ message types.
 */
package com.branetix.extramessage.bili.newmodel.chatmessage.gamemessage;

public class GameMessageImpl extends GameBaseMessage{
}
