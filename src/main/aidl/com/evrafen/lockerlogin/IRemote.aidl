package com.evrafen.lockerlogin;

interface IRemote {
	void writeSharePrefrence(boolean lock);
	void writeSharePrefrenceLockEnable(boolean enable);
}
