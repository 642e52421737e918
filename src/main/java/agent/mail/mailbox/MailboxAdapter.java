package agent.mail.mailbox;

import agent.mail.AgentRuntime;
import agent.mail.mailbox.request.Credentials;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Адаптер для списка почтовых сообщений
 *
 */
public class MailboxAdapter extends BaseAdapter implements MailboxListener{

	/**
	 * Holds at most two consecutive pages of 50 messages: currentPage and currentPage + 1.
	 * currentPage -1 means a load from page 1 is pending, and -2 means reloadCurrent is replacing
	 * the pair starting at savedPage. Only replies whose id equals requestId are processed, and
	 * each chained request overwrites it, so replies to older requests are dropped.
	 */
	private int requestId;
	private boolean useKeyword; //фильтр по ключевому слову включен?
	private String keyword; //ключевое слово поиска
	
	private MailboxListener2 listener;
	private Vector items;
	private int totalCount; //максимально число элементов в папке

	private MailboxItemStyles config;
	private long folderId; //ид почтовой папки
	private int loadState = 0; //состояние загрузки: 1 - можно загружать; 2 - идет загрузка
	private Vector pendingItems; //сообщения, ожидающие добавления в основной массив items списка
	private int currentPage; //текущая страница (верхняя из двух загруженных)
	private boolean hasFooterBefore = false; //есть еще письма наверху?
	private boolean hasFooterAfter = false; //ниже еще есть письма?
 
	private int savedPage; //первая страница, которую заменяем
	private ListView listView; //наш список писем
	
	//сохраненные данные о скроллинге до последней перерисовки
	private int firstVisible = 0;
	private int visibleCount = 0;
	private int firstOffset = 0;

	@Override
	public Object getItem(int i) {
		return getItemAt(i);
	}

	/**
	 * Registers this adapter with the mailbox manager, so list callbacks can arrive from
	 * construction on.
	 */
	public MailboxAdapter(ListView list, MailboxListener2 listener, MailboxItemStyles conf, long folder_id) {
		this.listener = listener;
		items = new Vector();
		config = conf;
		folderId = folder_id;
		loadState = 1; //можно загружать
		pendingItems = new Vector();
		currentPage = -1;
		AgentRuntime.mailBoxManager.addCallback(this);
		listView = list;
	}
	
	public final void setFilter(boolean keyword, String text){
		useKeyword = keyword;
		this.keyword = text;
	}

	@Override
	public int getCount() {
		// One extra row per footer: 100 messages with more pages on both sides give 102 rows.
		return items.size() + (hasFooterBefore ? 1 : 0) + (hasFooterAfter ? 1 : 0);
	}

	/**
	 * Число объектов в папке на почтовом сервере
	 */
	public final int getTotalCount(){
		// A keyword search uses the total from the last search reply; otherwise the folder count
		// comes from the manager.
		if (!useKeyword)
			return AgentRuntime.mailBoxManager.getMessageCountFor(folderId);
		else return totalCount;
	}
	
	/**
	 * Получить объект списка. Для строк-заглушек в начале и конце списка возвращает null
	 * @param i Индекс объекта в списке
	 */
	public final MailMessage getItemAt(int i){
		// Footer rows map to null. When the top footer is present, message rows shift by one, so
		// row 1 is items[0].
		if ((i == 0 && hasFooterBefore) || (i == getCount() - 1 && hasFooterAfter))
			return null;
		return (MailMessage) items.elementAt(i - (hasFooterBefore ? 1 : 0));
	}

	@Override
	public long getItemId(int i) {
		// Footer rows get id 0. Message ids are the uid hash, so two uids with equal hashes share
		// an id.
		if ((i == 0 && hasFooterBefore) || (i == getCount() - 1 && hasFooterAfter))
			return 0;
		return ((MailMessage) items.elementAt(i - (hasFooterBefore ? 1 : 0))).getMessageUid().hashCode();
	}
	
	@Override
	public int getItemViewType(int i) {
		// Type 0 is a footer row and type 1 a message row; this must stay in step with
		// getViewTypeCount.
		return (i == 0 && hasFooterBefore) || (i == getCount() - 1 && hasFooterAfter) ? 0 : 1;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Отобразить строку на месте объекта списка i, переисопльзуя old_view
	 */
	@Override
	public View getView(int i, View old_view, ViewGroup parent) {
		View v = old_view;
		if ((i == 0 && hasFooterBefore) || (i == getCount() - 1 && hasFooterAfter)){
			if (v == null)
				v = new MailboxRowView(AgentRuntime.appContext, config);
			else if (!(v instanceof MailboxRowView))	
				v = new MailboxRowView(AgentRuntime.appContext, config);
		}
		else{
			// Recycled views come from the same view type, so a non-null old_view here is cast to
			// MailboxItemView.
			if (v == null){
				v = new MailboxItemView(this, AgentRuntime.appContext, config);
				v.setFocusable(false);
			}
			((MailboxItemView) v).setItem(getItemAt(i));
		}
		return v;
	}

	/**
	 * Переключить выделение сообщения
	 */
	public final void markItemRead(String item_id) {
		// Despite the name, this toggles the selection flag of the message. Unknown ids are
		// ignored.
		MailMessage mm = findItem(item_id);
		if (mm != null){
			mm.toggleSelected();
			notifyDataSetChanged();
			if (AgentRuntime.mailBoxManager != null)
				AgentRuntime.mailBoxManager.setSessionFromMessage(mm);
			if (listener != null)
				listener.onSelectionChanged();
		}
	}

	/**
	 * Найти письмо по идентификатору
	 */
	public final MailMessage findItem(String item_id){
		MailMessage mm = null;
		for (int i = 0; i < this.items.size(); i++)
			if (((MailMessage) this.items.elementAt(i)).getMessageUid().equals(item_id)){
				mm = (MailMessage) this.items.elementAt(i);
				break;
			}
		return mm;
	}
	
	/**
	 * Удалить письмо
	 */
	public final void removeItem(String item_id) {
		// Only hands the message to the listener; items is not changed here. Unknown ids are
		// ignored.
		MailMessage mm = findItem(item_id);
		if (mm != null)
			listener.onItemRemoved(mm);
	}
	
	
	/**
	 * Установить позицию списка (кол-во элементов сверху до первого элемента на экране)
	 */
	public final void setScrollPosition(int first_visible, int visible_count, int first_offset){
		// Stores the position without starting any load.
		firstVisible = first_visible;
		visibleCount = visible_count;
		firstOffset = first_offset;
	}
	
	/**
	 * Загрузить еще элементы, если скроллнули больше, чем current - 10 объектов, или меньше 10 объектов
	 */
	public final void loadOnScroll(int first_visible, int visible_count, int first_offset){
		
		// A page replacement (-2) that is no longer loading falls back to a full reload from page
		// 1.
		if (currentPage == - 2 && loadState != 2)
			currentPage = - 1;
		
		firstVisible = first_visible;
		visibleCount = visible_count;
		firstOffset = first_offset;
		
		//если инициализационный вызов и не надо еще ничего показывать
		if (first_visible == 0 && visible_count == 0 && currentPage == -1 && loadState == 1){
			loadState = 2;
			pendingItems.clear();
			
			if (useKeyword)
				requestId = AgentRuntime.mailBoxManager.startSearchTask(1, keyword);
			else
				requestId = AgentRuntime.mailBoxManager.getMessageCount(1, folderId);
		}
		else{
			//если скролл вниз
			if (loadState == 1 && first_visible + visible_count > items.size() - 10 && (currentPage + 1) * 50 < getTotalCount()){
				loadState = 2;
				pendingItems.clear();
			
				if (useKeyword)
					requestId = AgentRuntime.mailBoxManager.startSearchTask(currentPage + 1, keyword);
				else
					requestId = AgentRuntime.mailBoxManager.getMessageCount(currentPage + 1, folderId);
			}
			else{
				//если скролл вверх
				if (loadState == 1 && currentPage != 1 && currentPage != -1 && first_visible < 10){
					loadState = 2;
					pendingItems.clear();
					
					if (useKeyword)
						requestId = AgentRuntime.mailBoxManager.startSearchTask(currentPage - 1, keyword);
					else
						requestId = AgentRuntime.mailBoxManager.getMessageCount(currentPage - 1, folderId);
				}
			}
		}
	}
	
	/**
	 * Обновить указатели на начало/конец страницы
	 */
	private void updateFooterFlags(){
		// The bottom footer shows when a page beyond currentPage + 1 exists: currentPage 2 with a
		// total of 151 gives 150 < 151. The top footer shows on every page but 1 and -1.
		hasFooterAfter = (currentPage + 1) * 50 < getTotalCount();
		hasFooterBefore = currentPage != 1 && currentPage != -1;
		AgentRuntime.mailBoxManager.setProfiles(items);
	}

	@Override
	public final void onList(Credentials c, int request_id, Vector new_items) {
						
	}
	
	/**
	 * Воссоздать список пиьем с сохранением всех нужных позиций 
	 */
	@Override
	public final void onListPage(int request_id, Vector new_items, int page) {
		// Each matching reply either buffers its page in pendingItems and requests the next one,
		// or, as the second page of a pair, moves the buffer into items.
		if (requestId == request_id){
			
			//если есть письма, которые есть в новых, убрать их из списка ожидающих
			if (pendingItems != null && pendingItems.size() > 0){
				// Removes from the buffer any message that arrives again in this page (by
				// MailMessage equality), so a message shifted between pages is listed once, as its
				// newer copy.
				for (MailMessage mail : (Vector<MailMessage>) new_items){
					if (pendingItems.contains(mail))
						pendingItems.removeElement(mail);
				}
			}
			
			//если первый вызов с -1
			if (currentPage == -1 && page == 1){
				//начать загрузку второй страницы и ждать
				pendingItems.addAll(new_items);
				if (useKeyword)
					requestId = AgentRuntime.mailBoxManager.startSearchTask(2, keyword);
				else
					requestId = AgentRuntime.mailBoxManager.getMessageCount(2, folderId);
			}
			else{
				if (currentPage == -1 && page == 2){
					pendingItems.addAll(new_items);
					items.clear();
					items.addAll(pendingItems);
					pendingItems.clear();
					currentPage = 1;
					loadState = 1; //можно грузить
					updateFooterFlags();
					notifyDataSetChanged();
				}
				else{
					//второй и последующие
					if (currentPage != -1 && page == currentPage + 1){
						pendingItems.addAll(new_items);
						//начать загрузку следующей страницы и ждать
						if (useKeyword)
							requestId = AgentRuntime.mailBoxManager.startSearchTask(page + 1, keyword);
						else
							requestId = AgentRuntime.mailBoxManager.getMessageCount(page + 1, folderId);
					}
					else{
						//если последняя страница только что зарузилась
						if (currentPage != -1 && page == currentPage + 2){
							pendingItems.addAll(new_items);
							items.clear();
							items.addAll(pendingItems);
							pendingItems.clear();
							currentPage = page - 1; //на одну страницу вниз
							boolean had_footer_before = hasFooterBefore;
							updateFooterFlags();
							notifyDataSetChanged();
							// Moving down drops 50 rows from the top, so the same message now sits
							// 50 rows higher, clamped at 0. A top footer that appears or vanishes
							// shifts the row by one more: firstVisible 92 gives 42, or 43 if the
							// footer just appeared.
							int first_to_show = firstVisible - 50 < 0 ? 0 : firstVisible - 50;
							
							if (!had_footer_before && hasFooterBefore)
								first_to_show++;
							if (had_footer_before && !hasFooterBefore)
								first_to_show--;
							
							listView.setSelectionFromTop(first_to_show, firstOffset);
							loadState = 1; //можно грузить
						}
						else{
							//если текущая страница только что загрузилась
							if (currentPage != -1 && page == currentPage){
								pendingItems.addAll(new_items);
								items.clear();
								items.addAll(pendingItems);
								pendingItems.clear();
								currentPage = page - 1; //на одну страницу вверх
								boolean had_footer_before = hasFooterBefore;
								updateFooterFlags();
								notifyDataSetChanged();
								// Moving up adds 50 rows above, so the same message sits 50 rows
								// lower, capped at items.size(), plus or minus one for the top
								// footer.
								int first_to_show = firstVisible + 50 > items.size() ? items.size() : firstVisible + 50;
								
								if (!had_footer_before && hasFooterBefore)
									first_to_show++;
								if (had_footer_before && !hasFooterBefore)
									first_to_show--;
								
								listView.setSelectionFromTop(first_to_show, firstOffset);
								loadState = 1; //можно грузить
							}
							else{
								//если предыдущая страница только что грузилась
								if (currentPage != -1 && page == currentPage - 1){
									pendingItems.addAll(new_items);
									//начать загрузку следующей страницы и ждать
									if (useKeyword)
										requestId = AgentRuntime.mailBoxManager.startSearchTask(page + 1, keyword);
									else
										requestId = AgentRuntime.mailBoxManager.getMessageCount(page + 1, folderId);
								}
								else{
									// reloadCurrent path: savedPage comes first, then savedPage +
									// 1. The pair replaces items and currentPage returns to
									// savedPage; the scroll position is not restored here.
									if (currentPage == -2 && page == savedPage){
										//начать загрузку следующей страницы и ждать
										pendingItems.addAll(new_items);
										if (useKeyword)
											requestId = AgentRuntime.mailBoxManager.startSearchTask(page + 1, keyword);
										else
											requestId = AgentRuntime.mailBoxManager.getMessageCount(page + 1, folderId);
									}
									else{
										if (currentPage == -2 && page == savedPage + 1){
											pendingItems.addAll(new_items);
											items.clear();
											items.addAll(pendingItems);
											pendingItems.clear();
											currentPage = page - 1; //прежняя страница
											updateFooterFlags();
											notifyDataSetChanged();
											loadState = 1; //можно грузить
											// Only this path reports completion to the listener.
											listener.onLoadComplete();
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	public final void onJson(int requestId, JSONObject json) {		
	}

	@Override
	public final void onMessage(int index, MailMessage2 rec) {		
	}

	@Override
	public final void onSecurityImage(int folder_id, String text, String sticker_id) {		
	}

	@Override
	public final void onFile(File f) {		
	}

	@Override
	public final void onProgress(int level, int max) {		
	}

	@Override
	public final void onProfilesChanged() {		
	}

	@Override
	public final void onImage(int type, Bitmap bmp) {		
	}

	@Override
	public final void onAddressBook(int folderId, Vector mails) {		
	}

	@Override
	public final void onAddressBookChanged(Vector folders) {		
	}

	@Override
	public final void onRefresh() {		
	}

	@Override
	public final void onFailure(String s) {		
	}

	@Override
	public final void onError(int idx) {		
	}
	
	/**
	 * Обновить текущую страницу, ничего не трогая
	 */
	public final void reloadCurrent(){
		// Requests the page first, then marks the replacement. requestId is kept, so the reply for
		// savedPage still matches.
		loadState = 2;
		pendingItems.clear();
			
		if (useKeyword)
			requestId = AgentRuntime.mailBoxManager.startSearchTask(currentPage, keyword);
		else
			requestId = AgentRuntime.mailBoxManager.getMessageCount(currentPage, folderId);
		
		savedPage = currentPage;
		currentPage = -2; //начало загрузки на замену текущей страницы
	}
	
	/**
	 * Обновить сначала до второй страницы 
	 */
	public final void reloadFirstPage(){
		// currentPage is reset before the request, so the replies for pages 1 and 2 take the
		// initial-load branches.
		loadState = 2;
		pendingItems.clear();
		currentPage = -1;		
		if (useKeyword)
			requestId = AgentRuntime.mailBoxManager.startSearchTask(1, keyword);
		else
			requestId = AgentRuntime.mailBoxManager.getMessageCount(1, folderId);
	}

	@Override
	public final void onCancel(int count) {		
	}

	@Override
	public final void onSuccess(int request_id) {
		// A matching success reply sets currentPage to 1 without touching items.
		if (requestId == request_id)
			currentPage = 1;
	}

	@Override
	public final void onListRange(int request_id, Vector new_items, int page, int total_count) {
		// Same page steps as onListPage; in addition, stores total_count for keyword search.
		if (requestId == request_id){
			//если есть письма, которые есть в новых, убрать их из списка ожидающих
			if (pendingItems != null && pendingItems.size() > 0){
				for (MailMessage mail : (Vector<MailMessage>) new_items){
					if (pendingItems.contains(mail))
						pendingItems.removeElement(mail);
				}
			}
			
			//если первый вызов с -1
			if (currentPage == -1 && page == 1){
				//начать загрузку второй страницы и ждать
				pendingItems.addAll(new_items);
				if (useKeyword)
					requestId = AgentRuntime.mailBoxManager.startSearchTask(2, keyword);
				else
					requestId = AgentRuntime.mailBoxManager.getMessageCount(2, folderId);
			}
			else{
				if (currentPage == -1 && page == 2){
					pendingItems.addAll(new_items);
					items.clear();
					items.addAll(pendingItems);
					pendingItems.clear();
					currentPage = 1;
					loadState = 1; //можно грузить
					updateFooterFlags();
					notifyDataSetChanged();
				}
				else{
					//второй и последующие
					if (currentPage != -1 && page == currentPage + 1){
						pendingItems.addAll(new_items);
						//начать загрузку следующей страницы и ждать
						if (useKeyword)
							requestId = AgentRuntime.mailBoxManager.startSearchTask(page + 1, keyword);
						else
							requestId = AgentRuntime.mailBoxManager.getMessageCount(page + 1, folderId);
					}
					else{
						//если последняя страница только что зарузилась
						if (currentPage != -1 && page == currentPage + 2){
							pendingItems.addAll(new_items);
							items.clear();
							items.addAll(pendingItems);
							pendingItems.clear();
							currentPage = page - 1; //на одну страницу вниз
							boolean had_footer_before = hasFooterBefore;
							updateFooterFlags();
							notifyDataSetChanged();
							int first_to_show = firstVisible - 50 < 0 ? 0 : firstVisible - 50;
							
							if (!had_footer_before && hasFooterBefore)
								first_to_show++;
							if (had_footer_before && !hasFooterBefore)
								first_to_show--;
																
							listView.setSelectionFromTop(first_to_show, firstOffset);
							loadState = 1; //можно грузить
						}
						else{
							//если текущая страница только что загрузилась
							if (currentPage != -1 && page == currentPage){
								pendingItems.addAll(new_items);
								items.clear();
								items.addAll(pendingItems);
								pendingItems.clear();
								currentPage = page - 1; //на одну страницу вверх
								boolean had_footer_before = hasFooterBefore;
								updateFooterFlags();
								notifyDataSetChanged();
								int first_to_show = firstVisible + 50 > items.size() ? items.size() : firstVisible + 50;
								
								if (!had_footer_before && hasFooterBefore)
									first_to_show++;
								if (had_footer_before && !hasFooterBefore)
									first_to_show--;
								
								listView.setSelectionFromTop(first_to_show, firstOffset);
								loadState = 1; //можно грузить
							}
							else{
								//если предыдущая страница только что грузилась
								if (currentPage != -1 && page == currentPage - 1){
									pendingItems.addAll(new_items);
									//начать загрузку следующей страницы и ждать
									if (useKeyword)
										requestId = AgentRuntime.mailBoxManager.startSearchTask(page + 1, keyword);
									else
										requestId = AgentRuntime.mailBoxManager.getMessageCount(page + 1, folderId);
								}
								else{
									if (currentPage == -2 && page == savedPage){
										//начать загрузку следующей страницы и ждать
										pendingItems.addAll(new_items);
										if (useKeyword)
											requestId = AgentRuntime.mailBoxManager.startSearchTask(page + 1, keyword);
										else
											requestId = AgentRuntime.mailBoxManager.getMessageCount(page + 1, folderId);
									}
									else{
										if (currentPage == -2 && page == savedPage + 1){
											pendingItems.addAll(new_items);
											items.clear();
											items.addAll(pendingItems);
											pendingItems.clear();
											currentPage = page - 1; //прежняя страница
											updateFooterFlags();
											notifyDataSetChanged();
											loadState = 1; //можно грузить
											listener.onLoadComplete();
										}
									}
								}
							}
						}
					}
				}
			}
			
			// Set after the branches, so in keyword mode updateFooterFlags above still sees the
			// previous reply's total.
			totalCount = total_count;
		}
	}
	
	/**
	 * Получить номер текущей страницы
	 */
	public final int getCurrentPage(){
		return currentPage;
	}
	
}
