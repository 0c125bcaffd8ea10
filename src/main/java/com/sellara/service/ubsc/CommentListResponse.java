/*
 * A service reply that carries CommentItem entries beside the inherited retcode and retdesc.
 */
package com.sellara.service.ubsc;

import com.sellara.service.ServiceResponse;

import java.util.List;

public class CommentListResponse extends ServiceResponse {
	public List<CommentItem> items;

	public List<CommentItem> getItems() {
		return items;
	}
}
