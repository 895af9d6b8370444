package com.zalmemex.lib;

public final class R
{
	private R()
	{
	}

	public static final class drawable
	{
		public static final int ic_launcher = 0x7F0800CB;

		private drawable()
		{
		}
	}
}
