/* Stand-in for the media engine native libraries that hold no natives of their own (libaudioengine, libffmpeg-neon, libmediatrans, libmediacodec): all natives live in libZalsaZaLive. */
