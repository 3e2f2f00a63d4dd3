/*
 * Wraps one lazily created Elasticsearch REST client for indexing, reading, searching, updating
 * and deleting documents and for putting a mapping. Each operation has a form taking an index name
 * and a form using the configured default index. Searches are built from SearchUnit lists:
 * genBoolBuilder places each unit in a bool query by its condition, and genBuilder picks the query
 * kind, recursing for nested bool units. I/O failures are logged and give null or no effect;
 * server errors propagate, except in addIndex and getData, which return null.
 */
package net.torlevo.tech.search.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.torlevo.tech.search.entity.SearchUnit;

import org.apache.http.HttpHost;
import org.elasticsearch.ElasticsearchException;
import org.elasticsearch.action.delete.DeleteRequest;
import org.elasticsearch.action.delete.DeleteResponse;
import org.elasticsearch.action.get.GetRequest;
import org.elasticsearch.action.get.GetResponse;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.index.IndexResponse;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.support.master.AcknowledgedResponse;
import org.elasticsearch.action.update.UpdateRequest;
import org.elasticsearch.action.update.UpdateResponse;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.client.indices.PutMappingRequest;
import org.elasticsearch.common.unit.TimeValue;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.reindex.BulkByScrollResponse;
import org.elasticsearch.index.reindex.DeleteByQueryRequest;
import org.elasticsearch.rest.RestStatus;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Elasticsearch工具类
 */
@Component
public class ElasticsearchUtil {

	private Logger logger = LoggerFactory.getLogger(ElasticsearchUtil.class);

	/**
	 * Host and port default to localhost and 9200, and the client always connects over plain http.
	 */
	@Value("${hd.idev.search.host:localhost}")
	private String host;

	@Value("${hd.idev.search.port:9200}")
	private int port;

	/**
	 * Index used by every overload that takes no index name.
	 */
	@Value("${hd.idev.search.index.default:default}")
	private String defaultIndex;

	/**
	 * Shared by all operations; created in getClient under the instance lock.
	 */
	private RestHighLevelClient client = null;

	/**
	 * 创建连接
	 */
	public synchronized RestHighLevelClient getClient() {
		// Created once, on first use, and then reused.
		if (null == client) {
			client = new RestHighLevelClient(RestClient.builder(new HttpHost(host, port, "http")));
			logger.debug("连接信息:" + client.toString());
		}

		return client;
	}

	/***
	 * 关闭连接
	 */
	public void closeConnect() throws IOException {
		// Does nothing if no operation has created the client yet.
		if (null != client) {
			logger.debug("执行关闭连接操作...");
			client.close();
		}
	}

	/**
	 * 添加索引，指定索引名，文档ID
	 * 
	 * @return 返回文档ID
	 */
	public String addIndex(String index, String id, Map<String, Object> map) {
		// 创建索引
		IndexRequest indexRequest = new IndexRequest(index).id(id).source(map);
		// Indexing replaces any document with the same id; a null id lets Elasticsearch assign
		// one, and that assigned id is what is returned.
		try {
			// 生成客户端 调用client方法连接服务器
			IndexResponse response = getClient().index(indexRequest, RequestOptions.DEFAULT);
			logger.debug("索引名称:" + response.getIndex() + ",文档ID:" + response.getId());
			return response.getId();
		} catch (ElasticsearchException e) {
			// Every Elasticsearch error ends in null, but only a conflict status is logged; an I/O
			// error is logged and also gives null.
			if (e.status() == RestStatus.CONFLICT) {
				logger.error(e.status().toString(), e);
			}
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
		return null;
	}

	public String addIndex(String id, Map<String, Object> map) {
		// 默认的索引
		return addIndex(defaultIndex, id, map);
	}

	/**
	 * 数据查询=根据索引名称和id查询数据
	 */
	public Map<String, Object> getData(String index, String id) {

		// Returns the document source as a map; failures give null the same way as in addIndex.
		GetRequest getRequest = new GetRequest(index).id(id);
		try {
			GetResponse getResponse = getClient().get(getRequest, RequestOptions.DEFAULT);
			logger.debug("索引库的数据:" + getResponse.getSourceAsString());
			return getResponse.getSourceAsMap();
		} catch (ElasticsearchException e) {
			if (e.status() == RestStatus.CONFLICT) {
				logger.error(e.status().toString(), e);
			}
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * 默认索引库查询
	 */
	public Map<String, Object> getData(String id) {
		// 默认的索引
		return getData(defaultIndex, id);
	}

	/**
	 * 高级查询
	 * 
	 * @return 返回命中文档的数据
	 */
	public List<Map<String, Object>> searchData(String index, List<SearchUnit> searchParam, Integer pageNum,
			Integer pageSize, Float minScore) {

		SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
		BoolQueryBuilder builder = genBoolBuilder(searchParam);

		sourceBuilder.query(builder);
		// from is a zero-based offset: pageNum 3 with pageSize 20 skips 40 hits and returns up to
		// 20.
		sourceBuilder.from((pageNum - 1) * pageSize);
		sourceBuilder.size(pageSize);
		// minScore is unboxed here, so it must not be null; hits scoring below it are dropped.
		sourceBuilder.minScore(minScore);
		sourceBuilder.timeout(new TimeValue(60, TimeUnit.SECONDS));

		SearchRequest searchRequest = new SearchRequest();
		searchRequest.indices(index);
		searchRequest.source(sourceBuilder);

		List<Map<String, Object>> r = new ArrayList<>();

		try {
			SearchResponse searchResponse = getClient().search(searchRequest, RequestOptions.DEFAULT);

			for (SearchHit hit : searchResponse.getHits().getHits()) {
				logger.debug("索引库的数据:" + hit.getSourceAsMap());
				r.add(hit.getSourceAsMap());
			}
			// No hits give an empty list, whereas an I/O failure gives null.
			return r;
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * 生成bool查询
	 * 
	 * @param searchParam
	 * @return
	 */
	private BoolQueryBuilder genBoolBuilder(List<SearchUnit> searchParam) {
		// With should clauses and no must clause, a document needs at least one should clause to
		// match; an empty list gives a bool query with no clauses, which matches everything.
		BoolQueryBuilder builder = new BoolQueryBuilder();
		searchParam.forEach(s -> {
			switch (s.getSearchCondiction()) {
			case MUST:
				// 与关系
				builder.must(genBuilder(s));
				break;
			case MUST_NOT:
				// 非关系
				builder.mustNot(genBuilder(s));
				break;
			case SHOULD:
				// 或关系
				builder.should(genBuilder(s));
				break;
			}
		});
		return builder;
	}

	/**
	 * 生成查询
	 * 
	 * @param s
	 * @return
	 */
	private QueryBuilder genBuilder(SearchUnit s) {
		// TERMS expects a List value. BOOL with a non-empty SearchUnit list becomes a nested bool
		// query; a BOOL whose value is anything else falls through, like MATCH, to a match query
		// carrying the unit's boost.
		switch (s.getSearchType()) {
		case TERM:
			// TERM 查询
			return QueryBuilders.termQuery(s.getField(), s.getValue());
		case TERMS:
			// termsQuery
			return QueryBuilders.termsQuery(s.getField(), (List<?>) s.getValue());
		case BOOL:
			// 布尔查询
			if (isSearchUnitList(s.getValue())) {
				// 子查询不支持权重
				return genBoolBuilder((List<SearchUnit>) s.getValue());
			}

			break;
		case MATCH:
			break;
		default:
			return null;
		}

		return QueryBuilders.matchQuery(s.getField(), s.getValue()).boost(s.getBoost());

	}

	/**
	 * Only the first element is checked; an empty list or a non-list returns false.
	 */
	private boolean isSearchUnitList(Object object) {
		if (object instanceof List<?>) {
			List<?> l = (List<?>) object;
			if (l.size() > 0) {
				return l.get(0) instanceof SearchUnit ? true : false;
			}
		}
		return false;
	}

	/**
	 * 高级查询
	 * 
	 * @return 返回命中文档的数据
	 */
	public List<Map<String, Object>> searchData(List<SearchUnit> searchParam, Integer pageNum, Integer pageSize,
			Float minScore) {
		// 默认的索引
		return searchData(defaultIndex, searchParam, pageNum, pageSize, minScore);
	}

	/**
	 * 数据更新由于操作更新索引库的数据
	 */
	public void updateData(String index, String id, Map<String, Object> upMap) {

		// Sends upMap as a partial document, so the fields it names are changed and the others
		// kept; only I/O failure is caught.
		UpdateRequest request = new UpdateRequest(index, id);
		request.doc(upMap);

		try {
			UpdateResponse updateResponse = getClient().update(request, RequestOptions.DEFAULT);

			logger.debug("updateResponse索引名称:" + updateResponse.getIndex() + "\n updateResponse文档ID:"
					+ updateResponse.getId() + "\n当前实例updateResponse状态:" + updateResponse.status());
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}

	}

	/**
	 * 数据更新由于操作更新索引库的数据
	 */
	public void updateData(String id, Map<String, Object> upMap) {
		// 默认的索引
		updateData(defaultIndex, id, upMap);
	}

	/**
	 * 根据索引名称和文档ID删除数据
	 */
	public void deleteData(String index, String id) {

		// Deletes one document by id; only I/O failure is caught and logged.
		DeleteRequest request = new DeleteRequest(index, id);
		try {
			DeleteResponse deleteResponse = getClient().delete(request, RequestOptions.DEFAULT);
			logger.debug("deleteResponse索引名称:" + deleteResponse.getIndex() + "\n deleteResponse文档ID:"
					+ deleteResponse.getId() + "\n当前实例deleteResponse状态:" + deleteResponse.status());

		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}

	}

	/**
	 * 数据删除操作 默认索引
	 * 
	 * @param id 文档ID
	 */
	public void deleteData(String id) {
		// 默认的索引
		deleteData(defaultIndex, id);
	}

	/**
	 * Deletes every document in the index that matches all entries of condition as exact term
	 * queries, returning the number of documents processed, or null on I/O failure.
	 */
	public Long deleteData(String index, Map<String, Object> condition) {

		DeleteByQueryRequest request = new DeleteByQueryRequest(index);
		// "proceed" counts version conflicts instead of aborting the whole delete.
		request.setConflicts("proceed");

		BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery();

		// An empty condition map leaves the bool query without clauses, which matches, and so
		// deletes, every document in the index.
		condition.forEach((k, v) -> {
			queryBuilder.must(QueryBuilders.termQuery(k, v));
		});
		request.setQuery(queryBuilder);

		try {
			BulkByScrollResponse bulkResponse = getClient().deleteByQuery(request, RequestOptions.DEFAULT);
			logger.debug("删除成功,删除条数" + bulkResponse.getBatches() + "----" + bulkResponse.getTotal() + "----"
					+ bulkResponse.getStatus());
			return bulkResponse.getTotal();
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * 数据删除操作 默认索引
	 * 
	 * @return
	 */
	public Long deleteData(Map<String, Object> condition) {

		return deleteData(defaultIndex, condition);

	}

	/**
	 * 初始化索引 默认使用defaultIndex
	 * 
	 * @param jsonMap
	 */
	public void initIndex(Map<String, Object> jsonMap) {

		initIndex(defaultIndex, jsonMap);

	}

	/**
	 * Sends jsonMap as the mapping body to the index's put-mapping endpoint; only I/O failure is
	 * caught.
	 */
	private void initIndex(String index, Map<String, Object> jsonMap) {

		PutMappingRequest request = new PutMappingRequest(index);
		request.source(jsonMap);
		try {
			AcknowledgedResponse putMappingResponse = getClient().indices().putMapping(request, RequestOptions.DEFAULT);
			logger.debug("初始化成功：" + putMappingResponse.toString());
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}

	}

}
