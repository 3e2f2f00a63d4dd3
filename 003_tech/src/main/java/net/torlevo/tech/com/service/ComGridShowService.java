package net.torlevo.tech.com.service;

import java.util.List;

import net.torlevo.tech.com.entity.ComGridShow;

public interface ComGridShowService {
	void save(String userId, String gridCode, List<ComGridShow> comGridShows);
	void reset(String userId, String gridCode);
	List<ComGridShow> gridShowLs(String userId, String gridCode);
}
