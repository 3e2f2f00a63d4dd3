/*
 * Contract to save, reset and list ComGridShow entries, each call keyed by a menu id and a grid
 * id.
 */
package net.torlevo.tech.com.service;

import java.util.List;

import net.torlevo.tech.com.entity.ComGridShow;

public interface ComGridShowService {
	void save(String menuId, String gridId, List<ComGridShow> comGridShows);
	void reset(String menuId, String gridId);
	List<ComGridShow> gridShowLs(String menuId, String gridId);
}
