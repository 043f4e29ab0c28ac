<%@ page contentType="text/html; charset=UTF-8" import="java.util.Arrays,java.util.List" %>
<%@ taglib prefix="hd" uri="http://www.melrolix.com/hd-tools" %>
<%!
	public static class Area {
		private final String code;
		private final String name;

		public Area(String code, String name) {
			this.code = code;
			this.name = name;
		}

		public String getCode() {
			return code;
		}

		public String getName() {
			return name;
		}
	}
%>
<%
	List<Area> areas = Arrays.asList(new Area("1", "East"), new Area("2", "West"), new Area("3", "North"));
	if (request.getParameter("area") != null) {
		session.setAttribute("area", request.getParameter("area"));
	}
	Object area = session.getAttribute("area");
%>
<!DOCTYPE html>
<html>
<body>
<form>
	<p>Session attribute area: <%= area %> (<hd:value object="<%= areas %>" key="{code}" value="{name}" defualValue="<%= area == null ? null : area.toString() %>"/>)</p>
	<hd:select id="area" key="{code}" text="{code},{name}" breakUp=" - " objectValue="<%= areas %>" defualValue="<%= area %>"/>
	<input type="submit" value="Set"/>
</form>
</body>
</html>
