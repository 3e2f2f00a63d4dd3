/*
 * Exposes the search-configuration endpoints under webresources/login/com/ComSearch and hands each
 * one straight to ComSearchService. Request bodies arrive as JSON. The grid, entity, message or
 * hit list that the service returns is written back as the response body. Because the class is an
 * ApplicationRunner, it also starts index setup once the application has started.
 */
package net.torlevo.tech.com.controller;

import java.util.List;
import java.util.Map;

import net.torlevo.tech.base.bean.HdQuery;
import net.torlevo.tech.com.entity.ComSearch;
import net.torlevo.tech.com.service.ComSearchService;
import net.torlevo.tech.msg.entity.HdMessageCode;
import net.torlevo.tech.springboot.core.HdGrid;
import net.torlevo.tech.util.HdUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("webresources/login/com/ComSearch")
public class ComSearchController implements ApplicationRunner{
	
	@Autowired
	private ComSearchService comSearchService;

    @Override
	public void run(ApplicationArguments args) throws Exception {
		// Runs initSearch on its own thread so that application startup does not wait for the
		// search index to be created.
		new Thread(){
			@Override
			public void run(){
				comSearchService.initSearch();
			}
		}.start();
	}
    
    @RequestMapping("/find")
    @ResponseBody
    public HdGrid find(@RequestBody HdQuery hdQuery) {
        return comSearchService.find(hdQuery);
    }
    
    @RequestMapping("/findone")
    @ResponseBody
    public ComSearch findone(String searchId) {
    	// A blank id returns an empty ComSearch without any lookup, so callers get a fresh object
    	// for a new record.
    	if(HdUtils.strIsNull(searchId)){
    		return new ComSearch();
    	}
        return comSearchService.findone(searchId);
    }

    @RequestMapping("/remove")
    @ResponseBody
    public HdMessageCode remove(@RequestBody ComSearch comsearch) {
    	// Only the searchId is read from the posted body, and the service removes both the indexed
    	// documents and the row for it.
    	comSearchService.remove(comsearch.getSearchId());
        return HdUtils.genMsg();
    }
    
    @RequestMapping("/removeAll")
    @ResponseBody
    public HdMessageCode removeAll(@RequestBody List<ComSearch> comsearchLs) {
    	// Each posted item goes through the same per-id delete as remove, inside one service call.
    	comSearchService.removeAll(comsearchLs);
        return HdUtils.genMsg();
    }

    @RequestMapping("/saveone")
    @ResponseBody
    public HdMessageCode saveone(@RequestBody ComSearch comsearch) {
        return comSearchService.saveone(comsearch);
    }
    
    @RequestMapping("/flush/{searchId}")
    @ResponseBody
    public HdMessageCode flushSearch(@PathVariable String searchId) {
        return comSearchService.flushSearch(searchId);
    }
    /**
     * The raw query q is required. The type defaults to zh, pageNum to 1 and pageSize to 100, and
     * all of them are forwarded unchanged.
     */
    @RequestMapping(value = "/search")
    @ResponseBody
    public List<Map<String, Object>> search(@RequestParam String q,
    							@RequestParam(defaultValue="zh") String type,
    							@RequestParam(defaultValue="1") Integer pageNum, 
    							@RequestParam(defaultValue="100") Integer pageSize) {
        return comSearchService.search(q, type,pageNum,pageSize);
    }
}
