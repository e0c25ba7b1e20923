package com.evrafen.lockerlogin;

interface IRemote {
	void writeSharePrefrence(boolean skip);
	void writeSharePrefrenceLockEnable(boolean skip);
}
