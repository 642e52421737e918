package agent.mail.instantmessanger.search;

class StringPair {
	public String first,second;
	public StringPair(String a,String b){
		first=a;
		second=b;
	}
}
